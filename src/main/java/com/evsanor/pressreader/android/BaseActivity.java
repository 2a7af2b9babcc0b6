package com.evsanor.pressreader.android;

import android.support.v7.app.AppCompatActivity;

/**
 * The parent of every activity of the app.
 */
public class BaseActivity extends AppCompatActivity {
}
