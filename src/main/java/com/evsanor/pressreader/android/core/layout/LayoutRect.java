package com.evsanor.pressreader.android.core.layout;

import android.graphics.Rect;

/**
 * A rectangle in page units, written "x y width height".
 */
public class LayoutRect {

    public int x;
    public int y;
    public int width;
    public int height;

    public static LayoutRect create(String value) {
        String[] parts = value.trim().split("\\s+");
        LayoutRect rect = new LayoutRect();
        rect.x = Integer.parseInt(parts[0]);
        rect.y = Integer.parseInt(parts[1]);
        rect.width = Integer.parseInt(parts[2]);
        rect.height = Integer.parseInt(parts[3]);
        return rect;
    }

    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /**
     * A new Rect each call, so a caller may change it.
     */
    public Rect getRect() {
        return new Rect(x, y, x + width, y + height);
    }

    public String serialize() {
        return x + " " + y + " " + width + " " + height;
    }
}
