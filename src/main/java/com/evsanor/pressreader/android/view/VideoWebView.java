/*
 * Shows a web page or embedded video inside a rectangle laid over a page view in the parent
 * container. The constructor inflates the layout and adds a transparent full-size gesture layer to
 * the parent at index 1. It builds a WebView sized to the rectangle and places itself through
 * adjustPosition, whose call to setLayoutParams also records mViewParams and resizes the WebView.
 * The gesture layer sends taps inside the rectangle to the WebView and passes touchscreen events
 * to the content view beneath. After each page load, a synthetic tap at the rectangle's centre is
 * dispatched to the parent, and stopVideo blanks the WebView and removes the gesture layer.
 */
package com.evsanor.pressreader.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.configuration.GlobalConfiguration;

@SuppressLint("ViewConstructor")
public class VideoWebView extends BaseVideoView {

    /**
     * Prefixed by checkYoutubeUrl to any value not starting with "http".
     */
    private static final String YOUTUBE_BASE_URL = "https://www.youtube.com/embed/";

    private WebView mWebView;
    private View mGestureView;
    /**
     * Last params given to setLayoutParams; the gesture hit test and emulateClick read margins and
     * size from it, and the adjustPosition call at the end of initView first sets it.
     */
    private FrameLayout.LayoutParams mViewParams;

    public VideoWebView(Context context, final ViewGroup parent, RectF position, boolean forceFullScreen) {
        super(context);
        mForceFullScreen = forceFullScreen;
        initView(context, parent, position);
    }

    private void initView(Context context, final ViewGroup parent, final RectF position) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.webview_video_view, this);

        // First child of the content container; unless full screen is forced, touchscreen events
        // are also passed to it so the page beneath keeps responding.
        final View replicaView = ((ViewGroup) parent.findViewById(R.id.newspaperview_window_content)).getChildAt(0);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parent.getWidth(), parent.getHeight());

        mGestureView = new View(context) {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Strict bounds check in parent coordinates, skipping moves: with leftMargin 100
                // and width 300, only x strictly between 100 and 400 is accepted.
                if (event.getAction() != MotionEvent.ACTION_MOVE && event.getX() > mViewParams.leftMargin && event.getX() < mViewParams.leftMargin + mViewParams.width
                        && event.getY() > mViewParams.topMargin && event.getY() < mViewParams.topMargin + mViewParams.height) {
                    // A copy is shifted so the original keeps its coordinates for replicaView; x
                    // 150 with leftMargin 100 reaches the WebView as 50.
                    MotionEvent motionEvent = MotionEvent.obtain(event);
                    motionEvent.setLocation(motionEvent.getX() - mViewParams.leftMargin, motionEvent.getY() - mViewParams.topMargin);
                    mWebView.dispatchTouchEvent(motionEvent);
                }

                if (event.getSource() == InputDevice.SOURCE_TOUCHSCREEN  && !mForceFullScreen) {
                    replicaView.dispatchTouchEvent(event);
                }
                // Consuming every event keeps the rest of each gesture coming to this layer.
                return true;
            }
        };
        mGestureView.setLayoutParams(params);
        // Index 1 puts the layer just above the parent's first child.
        parent.addView(mGestureView, 1);

        mWebView = new WebView(context);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams((int) (position.right - position.left), (int) (position.bottom - position.top)));
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Custom full-screen views are handled only when full screen is not already forced.
        if (!mForceFullScreen) {
            mWebView.setWebChromeClient(new WebChromeClient() {

                private View mCustomView;

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    // Kept so onHideCustomView can remove the same view from the parent.
                    mCustomView = view;
                    mWebView.setVisibility(View.GONE);
                    mFullScreen = true;
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    view.setLayoutParams(layoutParams);
                    view.setBackgroundResource(R.color.black);
                    parent.addView(view);
                }

                @Override
                public void onHideCustomView() {
                    if (mCustomView != null && mCustomView.getParent() != null) {
                        parent.removeView(mCustomView);
                    }
                    mFullScreen = false;
                    mWebView.setVisibility(View.VISIBLE);
                }
            });
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Posted so the tap runs on a later pass of the WebView's message queue rather
                // than inside the load callback.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        emulateClick(parent);
                    }
                });
            }
        });

        ((FrameLayout) findViewById(R.id.root_view)).addView(mWebView, 0);

        // Goes through the overridden setLayoutParams, which fills mViewParams and sizes the
        // WebView.
        adjustPosition(position);
    }

    @Override
    public void adjustPosition(RectF position) {
        // A rectangle (100, 50, 400, 250) gives 300 by 200 at margins 100 and 50.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (position.right - position.left), (int) (position.bottom - position.top));

        layoutParams.leftMargin = (int) position.left;
        layoutParams.topMargin = (int) position.top;

        setLayoutParams(layoutParams);
    }

    @Override
    public boolean isFullScreen() {
        return mForceFullScreen || mFullScreen;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams vparams) {
        // Forced mode ignores the rectangle and covers the real screen from the top-left corner.
        if (mForceFullScreen) {
            Point windowSize = GlobalConfiguration.getRealScreenSize(getContext());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vparams;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.width = windowSize.x;
            layoutParams.height = windowSize.y;
        }
        super.setLayoutParams(vparams);
        // Stored after any forced-mode change, so hit tests use the final margins.
        mViewParams = (FrameLayout.LayoutParams) vparams;
        // The WebView takes the same size inside this view.
        FrameLayout.LayoutParams webLayoutParams = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
        webLayoutParams.width = vparams.width;
        webLayoutParams.height = vparams.height;
        mWebView.setLayoutParams(webLayoutParams);
    }

    // Simulates a tap in the middle of the video area
    private void emulateClick(View parent) {
        long downtime = SystemClock.uptimeMillis();
        final long clickDuration = 100;
        // Centre in parent coordinates: margins 100 and 50 with size 300 by 200 give (250, 150).
        int x = mViewParams.leftMargin + mViewParams.width / 2;
        int y = mViewParams.topMargin+ mViewParams.height / 2;
        MotionEvent downEvent = MotionEvent.obtain(downtime, downtime + clickDuration, MotionEvent.ACTION_DOWN, x, y, 0);
        // Down spans 0 to 100 ms after downtime and up spans 101 to 300 ms, both at the same
        // point.
        MotionEvent upEvent = MotionEvent.obtain(downtime+ clickDuration + 1, downtime + 3 * clickDuration, MotionEvent.ACTION_UP , x, y, 0);
        // Sent to the parent rather than the WebView, so it takes the route a real tap at that
        // point would.
        parent.dispatchTouchEvent(downEvent);
        parent.dispatchTouchEvent(upEvent);
    }

    @Override
    public void playVideo(String videoUrl) {
        videoUrl = checkYoutubeUrl(videoUrl);
        mWebView.loadUrl(videoUrl);
    }

    private String checkYoutubeUrl(String videoUrl) {
        // "abc" becomes the base URL plus "abc"; anything starting with "http" passes through
        // unchanged.
        if (!videoUrl.startsWith("http")) {
            return YOUTUBE_BASE_URL + videoUrl;
        }
        return videoUrl;
    }

    @Override
    public void stopVideo(ViewGroup parent) {
        clearView(parent);
    }

    public void clearView(ViewGroup parent) {
        mWebView.clearCache(true);
        mWebView.clearHistory();
        // Replaces the loaded document with an empty one, dropping the playing page.
        mWebView.loadUrl("javascript:document.open();document.close();");
        // Should be the parent used in initView, where the gesture layer was added.
        parent.removeView(mGestureView);
    }
}
