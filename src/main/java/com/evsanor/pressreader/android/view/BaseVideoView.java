package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A player of a page's video region, inline or full screen.
 */
public abstract class BaseVideoView extends FrameLayout {

    protected boolean mForceFullScreen;
    protected boolean mFullScreen;

    public BaseVideoView(Context context) {
        super(context);
    }

    public abstract void playVideo(String url);

    public abstract void stopVideo(ViewGroup container);

    /**
     * Moves the player onto the region's place on screen.
     */
    public abstract void adjustPosition(RectF position);

    public abstract boolean isFullScreen();
}
