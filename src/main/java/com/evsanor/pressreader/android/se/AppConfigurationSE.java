/*
 * Flavor configuration read from resources: the free-app and RSS flags with the feed URL; the
 * online view's flag, button name, URL and size; and the bundle-group flag. Each getter calls the
 * base class helper with its resource id.
 */
package com.evsanor.pressreader.android.se;

import android.content.Context;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.configuration.AppConfiguration;

/**
 * The configuration of this flavor.
 */
public class AppConfigurationSE extends AppConfiguration {

    public AppConfigurationSE(Context context) {
        super(context);
    }

    public boolean isFreeApp() {
        return getBoolean(R.bool.free_app);
    }

    public boolean isRssSupport() {
        return getBoolean(R.bool.rss_support);
    }

    public String getRssUrl() {
        return getString(R.string.rss_url);
    }

    public boolean isShowOnlineView() {
        return getBoolean(R.bool.show_online_view);
    }

    public String getOnlineButtonName() {
        return getString(R.string.online_button_name);
    }

    public String getOnlineViewUrl() {
        return getString(R.string.online_view_url);
    }

    /**
     * Width and height come from the online_view_width and online_view_height integer resources.
     */
    public int getOnlineViewWidth() {
        return getInteger(R.integer.online_view_width);
    }

    public int getOnlineViewHeight() {
        return getInteger(R.integer.online_view_height);
    }

    /**
     * True when the store shows only the newspapers that the service's bundles list.
     */
    public boolean isLaNacionGroup() {
        // Backed by the bundle_group boolean resource.
        return getBoolean(R.bool.bundle_group);
    }
}
