/*
 * Reads and writes user flags in the private "user_settings" preferences. Each tip's flag is
 * stored under "show_tips_" plus the tip's name and is written asynchronously with apply.
 */
package com.evsanor.pressreader.android.core.configuration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in SharedPreferences.
 */
public class UserSettings {

    private final SharedPreferences mPreferences;

    public UserSettings(Context context) {
        mPreferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    public boolean isDebugMode() {
        return mPreferences.getBoolean("debug_mode", false);
    }

    public void setShowTips(String tipName, boolean show) {
        mPreferences.edit().putBoolean("show_tips_" + tipName, show).apply();
    }
}
