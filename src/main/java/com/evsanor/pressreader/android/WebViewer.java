/*
 * Shows one of three sources taken from the Intent, in order of preference: an external URL, a raw
 * content string, or a bundled resource id. A progress bar is driven by the layout's page
 * callbacks. An optional width and height resize the window, and a menu item passes the URL to
 * another app.
 */
package com.evsanor.pressreader.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.evsanor.pressreader.android.view.WebViewerLayout;

public class WebViewer extends BaseActivity {

    public static final String EXTRA_URL = "WEB_URL";
    public static final String EXTRA_WEB_CONTENT = "WEB_CONTENT";
    public static final String EXTRA_TITLE_ID = "WEB_TITLE_ID";
    public static final String EXTRA_RESOURCE_ID = "WEB_RESOURCE_ID";
    public static final String EXTRA_WIDTH = "WIDTH";
    public static final String EXTRA_HEIGHT = "HEIGHT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both must be positive to apply; for example, width 800 with height 0 leaves the window
        // at its default size.
        int width = getIntent().getIntExtra(EXTRA_WIDTH, 0);
        int height = getIntent().getIntExtra(EXTRA_HEIGHT, 0);
        if (width > 0 && height > 0) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.height = height;
            layoutParams.width = width;
            getWindow().setAttributes(layoutParams);
        }

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.web_viewer);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        WebViewerLayout webViewerLayout = (WebViewerLayout) findViewById(R.id.webview);
        // The bar starts indeterminate, switches to determinate on the first progress report, and
        // hides at 100 or when the page finishes, whichever comes first.
        webViewerLayout.listener = new WebViewerLayout.Listener() {
            @Override
            public void onPageStarted() {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
            }

            @Override
            public void onPageFinished(String title) {
                setTitle(title);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(int progress) {
                if (progressBar.isIndeterminate()) {
                    progressBar.setIndeterminate(false);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

        String url = getIntent().getStringExtra(EXTRA_URL);

        String content = getIntent().getStringExtra(EXTRA_WEB_CONTENT);

        int titleId = getIntent().getIntExtra(EXTRA_TITLE_ID, 0);
        if (titleId != 0) {
            // The app name is passed as a format argument, so a title string with a placeholder
            // gets it filled in.
            String title = getString(titleId, getString(R.string.app_name));
            if (title != null)
                setTitle(title);
        }

        // A non-empty URL wins over content, and content wins over the resource; when neither text
        // is present, the resource id defaults to 0.
        if (!TextUtils.isEmpty(url)) {
            webViewerLayout.loadExternalResource(url);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }else if (!TextUtils.isEmpty(content)){
            webViewerLayout.loadContent(content);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            int resourceId = getIntent().getIntExtra(EXTRA_RESOURCE_ID, 0);
            webViewerLayout.loadInternalResource(resourceId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_viewer, menu);
        MenuItem openExternal = menu.findItem(R.id.menu_open_external);
        // Visible whenever the Intent has a URL extra, which getWebViewer(String) sets and the
        // content and resource builders do not.
        openExternal.setVisible(getIntent().hasExtra(EXTRA_URL));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_open_external) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Reopens the Intent's URL in whatever app handles ACTION_VIEW.
            intent.setData(Uri.parse(getIntent().getStringExtra(EXTRA_URL)));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // ignore - no browser is here
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
