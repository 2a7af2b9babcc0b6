/*
 * Frame that creates a full-size WebView with JavaScript enabled and reports page start, page
 * finish with the page title, and progress to the public listener field. Each callback checks the
 * listener first, so it may be null or replaced at any time. Content comes from a URL, an HTML
 * string, or a raw resource read as UTF-8 text.
 */
package com.evsanor.pressreader.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evsanor.pressreader.android.core.utils.FileUtil;

import java.io.IOException;

/**
 * Holds the WebView of the web viewer and tells its listener how loading goes.
 */
public class WebViewerLayout extends FrameLayout {

    public interface Listener {
        void onPageStarted();

        void onPageFinished(String title);

        void onProgressChanged(int progress);
    }

    /**
     * Set directly by the owner; while it is null, events are dropped.
     */
    public Listener listener;

    private final WebView mWebView;

    public WebViewerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        // JavaScript is on for every page this view loads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    // The title as it stands when loading finishes.
                    listener.onPageFinished(view.getTitle());
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgressChanged(newProgress);
                }
            }
        });
        // Fills the whole frame.
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadExternalResource(String url) {
        mWebView.loadUrl(url);
    }

    public void loadContent(String html) {
        // With a null base URL, relative links in the HTML have nothing to resolve against.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Shows one of the app's raw HTML pages; an id that names none, such as 0, leaves the page empty.
     */
    public void loadInternalResource(int resourceId) {
        try {
            // readText closes the raw resource stream.
            loadContent(FileUtil.readText(getResources().openRawResource(resourceId)));
        } catch (IOException | Resources.NotFoundException e) {
            // A missing resource or a read error is printed, and the WebView keeps whatever it
            // showed before.
            e.printStackTrace();
        }
    }
}
