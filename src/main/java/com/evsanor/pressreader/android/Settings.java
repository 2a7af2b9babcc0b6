package com.evsanor.pressreader.android;

import android.os.Bundle;

/**
 * Hosts the settings menu named in its layout.
 */
public class Settings extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
    }
}
