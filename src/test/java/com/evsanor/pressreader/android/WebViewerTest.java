/*
 * Launches the web viewer through the page controller's intents and checks what it loads: a URL, a
 * given HTML string, or a raw resource with a formatted title. It also drives the page and
 * progress callbacks by hand, then checks the progress bar, the window title, the open-external
 * and home menu items, and whether the window takes its size from the width and height extras. The
 * WebView is the first child of the webview container and is read through its Robolectric shadow,
 * which records loads and exposes the clients that the activity installed.
 */
package com.evsanor.pressreader.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {

    private static final String URL = "http://news.example/page";

    private static ShadowWebView webView(Activity viewer) {
        // The WebView is not the container itself but its first child.
        return shadowOf((WebView) ((ViewGroup) viewer.findViewById(R.id.webview)).getChildAt(0));
    }

    @Test
    public void urlLoadsWithProgressTitleAndOpenExternal() throws Exception {
        Activity viewer = TestSupport.launch(GApp.sInstance.getPageController().getWebViewer(URL));
        ShadowWebView shadow = webView(viewer);
        assertEquals(URL, shadow.getLastLoadedUrl());

        WebView webView = (WebView) ((ViewGroup) viewer.findViewById(R.id.webview)).getChildAt(0);
        ProgressBar progress = (ProgressBar) viewer.findViewById(R.id.progress);
        // A page start shows the bar in indeterminate mode until a progress figure arrives.
        shadow.getWebViewClient().onPageStarted(webView, URL, null);
        assertTrue(progress.isIndeterminate());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A figure of 40 switches the bar to determinate mode with that value.
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertFalse(progress.isIndeterminate());
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Reaching 100 hides the bar.
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        shadow.getWebViewClient().onPageStarted(webView, URL, null);
        // The page is put in the shadow's history before it finishes; the activity title must then
        // equal whatever title the WebView reports.
        shadow.pushEntryToHistory(URL);
        shadow.getWebViewClient().onPageFinished(webView, URL);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(webView.getTitle(), viewer.getTitle());

        // Open external is offered for a page loaded from a URL and sends that URL in an
        // ACTION_VIEW intent.
        assertTrue(shadowOf(viewer).getOptionsMenu().findItem(R.id.menu_open_external).isVisible());
        shadowOf(viewer).clickMenuItem(R.id.menu_open_external);
        Intent external = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(URL, external.getDataString());

        // The home item finishes the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void contentLoadsWithoutOpenExternal() throws Exception {
        Activity viewer = TestSupport.launch(GApp.sInstance.getPageController().getContentWebViewer("<p>Hello</p>"));
        // HTML passed as content is loaded through loadDataWithBaseURL, and the open-external item
        // stays hidden.
        assertEquals("<p>Hello</p>", webView(viewer).getLastLoadDataWithBaseURL().data);
        assertFalse(shadowOf(viewer).getOptionsMenu().findItem(R.id.menu_open_external).isVisible());
    }

    @Test
    public void internalPageLoadsWithFormattedTitle() throws Exception {
        Activity viewer = TestSupport.launch(GApp.sInstance.getPageController().getWebViewer(R.raw.about, R.string.about_title));
        // The title comes from the about_title string resource after formatting, not from the page
        // itself.
        assertEquals("About Example Paper", viewer.getTitle().toString());
        // The raw resource's HTML is loaded as data.
        assertTrue(webView(viewer).getLastLoadDataWithBaseURL().data.contains("<h1>About</h1>"));
        // with neither a URL nor content nor a resource the page stays empty
        assertNull(webView(TestSupport.launch(GApp.sInstance.getPageController().getWebViewer(null))).getLastLoadDataWithBaseURL());
    }

    @Test
    public void windowTakesSizeOnlyWhenBothArePositive() throws Exception {
        // Both extras are positive here, so the window attributes take 700 by 500.
        Intent sized = GApp.sInstance.getPageController().getWebViewer(URL).putExtra(WebViewer.EXTRA_WIDTH, 700).putExtra(WebViewer.EXTRA_HEIGHT, 500);
        WindowManager.LayoutParams params = TestSupport.launch(sized).getWindow().getAttributes();
        assertEquals(700, params.width);
        assertEquals(500, params.height);

        // With only the width set, the window keeps MATCH_PARENT in both directions.
        Intent half = GApp.sInstance.getPageController().getWebViewer(URL).putExtra(WebViewer.EXTRA_WIDTH, 700);
        params = TestSupport.launch(half).getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
    }
}
