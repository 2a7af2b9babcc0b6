/*
 * Starts the store through the PageController and finishes at once, so Back from the store does
 * not come back to this screen.
 */
package com.evsanor.pressreader.android;

import android.os.Bundle;

/**
 * The launcher: opens the store.
 */
public class Main extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(GApp.sInstance.getPageController().getLocalStore());
        finish();
    }
}
