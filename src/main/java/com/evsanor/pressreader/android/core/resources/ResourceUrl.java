package com.evsanor.pressreader.android.core.resources;

import android.net.Uri;

import com.evsanor.pressreader.android.GApp;
import com.evsanor.pressreader.android.R;

public enum ResourceUrl {
    HELP_CENTER;

    /**
     * The help centre's page of a category, from the url_help_center setting.
     */
    public String getHelpCenterUrl(String category) {
        return GApp.sInstance.getString(R.string.url_help_center, Uri.encode(category));
    }
}
