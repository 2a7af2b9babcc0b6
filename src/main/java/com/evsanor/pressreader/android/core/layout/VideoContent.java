/*
 * Turns a media region into a playable video drawn over the page. It copies the region from a
 * MediaContent, creates the matching video view on first play, keeps that view aligned with the
 * region on every draw and removes it on cancel. mViewRect is shared with the YouTube view and
 * refreshed by drawView, and mIsVideoPlaying decides whether drawing moves the live view or paints
 * the region.
 */
package com.evsanor.pressreader.android.core.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsanor.pressreader.android.view.BaseVideoView;
import com.evsanor.pressreader.android.view.VideoView;
import com.evsanor.pressreader.android.view.VideoWebView;

public class VideoContent extends MediaContent {

    private static final int MIN_HEIGHT = 120;
    private static final int MIN_WIDTH = 120;
    public static final int VIDEO_TYPE_RAW = 0;
    public static final int VIDEO_TYPE_YOUTUBE = 1;

    private BaseVideoView mVideo;
    private RectF mViewRect;
    private boolean mForceFullScreen;
    private boolean mIsVideoPlaying;

    protected VideoContent(MediaContent content) {
        mRect = content.mRect;
        mVideoUrl = content.mVideoUrl;
        mMediaType = content.mMediaType;
        mHighlightBitmap = content.mHighlightBitmap;
        // regions too small to play inline are always shown full screen
        mForceFullScreen = mRect.width < MIN_WIDTH || mRect.height < MIN_HEIGHT;
        mViewRect = new RectF();
    }

    @Override
    protected void drawView(Canvas canvas, Paint paint, float scale, RectF rect) {
        // While playing inline, each redraw moves the video view to the scaled region so it
        // follows page zoom and scroll. Otherwise the region's on-screen box is recomputed and the
        // base drawing is used.
        if (mIsVideoPlaying && !isFullScreen()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideo.getLayoutParams();
            params.width = (int) (mRect.width * scale);
            params.height = (int) (mRect.height * scale);
            params.leftMargin = (int) rect.left;
            params.topMargin = (int) rect.top;
            mVideo.setLayoutParams(params);
        } else {
            mViewRect.left = rect.left;
            mViewRect.top = rect.top;
            mViewRect.right = rect.left + mRect.width * scale;
            mViewRect.bottom = rect.top + mRect.height * scale;
            if (mVideo != null) {
                mVideo.adjustPosition(mViewRect);
            }
            super.drawView(canvas, paint, scale, rect);
        }
    }

    private boolean isFullScreen() {
        return mVideo != null && mVideo.isFullScreen();
    }

    public void playVideo(Context context, ViewGroup parentView){

        // The flag stops a second play from adding the same view again, which addView would reject
        // because the view already has a parent.
        if(!mIsVideoPlaying) {
            if (getVideoType() == VIDEO_TYPE_YOUTUBE) {
                initYoutube(context, parentView);
            } else {
                initRawVideo(context, parentView);
            }

            mVideo.playVideo(mVideoUrl);

            // The view is inserted at child index 1, so the parent must already have at least one
            // child.
            parentView.addView(mVideo,1);

            mIsVideoPlaying = true;
        }
    }

    private void initRawVideo(Context context, ViewGroup parentView) {
        // The view is created once and reused on later plays, because cancel removes it but keeps
        // the reference. It starts at the unscaled region size until drawView rescales it.
        if (mVideo == null) {
            mVideo = new VideoView(context, mForceFullScreen);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mRect.width, mRect.height);
            mVideo.setLayoutParams(params);
        }
    }

    private void initYoutube(Context context, ViewGroup parentView) {
        if (mVideo == null) {
            mVideo = new VideoWebView(context, parentView, mViewRect, mForceFullScreen);
        }
    }

    /**
     * Types other than video or youtube give -1, and playVideo then treats them as raw video.
     */
    public int getVideoType() {
        return mMediaType == MediaContentType.video ? VIDEO_TYPE_RAW : mMediaType == MediaContentType.youtube ? VIDEO_TYPE_YOUTUBE : -1;
    }

    @Override
    public void cancel(ViewGroup parentView) {
        if (mVideo != null) {
            parentView.removeView(mVideo);
            mVideo.stopVideo(parentView);
        }
        mIsVideoPlaying = false;
    }

    @Override
    public void onConfigurationChanged() {
        // Only full-screen playback is stretched to fill the parent; inline views wait for the
        // next drawView. The cast assumes the view sits in a FrameLayout.
        if (isFullScreen()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideo.getLayoutParams();
            params.leftMargin = 0;
            params.topMargin = 0;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideo.setLayoutParams(params);
        }
    }

    @Override
    public boolean onBackPressed(ViewGroup parentView) {
        // Back is consumed only for videos forced to full screen: it stops playback and posts a
        // redraw so the region is painted again.
        if (mForceFullScreen) {
            cancelVideoView(parentView);
            return true;
        }
        return false;
    }

    private void cancelVideoView(ViewGroup parentView) {
        cancel(parentView);
        parentView.postInvalidate();
    }
}
