package com.evsanor.pressreader.android;

import android.os.Bundle;

/**
 * The reader's window: newspaperview_window_content holds the page view as its first child.
 */
public class NewspaperView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newspaper_view);
    }
}
