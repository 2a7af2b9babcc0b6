/*
 * Holds the display density, which stays at its default of 1 until the app sets it, and reports
 * the display's full real size in pixels.
 */
package com.evsanor.pressreader.android.core.configuration;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class GlobalConfiguration {

    /**
     * The display's density factor, set when the app starts.
     */
    public static float DPI = 1;

    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }
}
