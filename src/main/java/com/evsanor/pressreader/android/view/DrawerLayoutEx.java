/*
 * DrawerLayout subclass; initWithSystemState only calls the constructor with the given context and
 * attributes.
 */
package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class DrawerLayoutEx extends DrawerLayout {

    public DrawerLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static DrawerLayoutEx initWithSystemState(Context context, AttributeSet attrs) {
        return new DrawerLayoutEx(context, attrs);
    }
}
