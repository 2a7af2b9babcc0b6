package com.evsanor.pressreader.android.core.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.evsanor.pressreader.android.R;

/**
 * The app configuration. Each value comes from the app's resources (res/values/configuration.xml);
 * an entry of the same name in the "configuration" SharedPreferences overrides it, which is how a
 * server address is pointed at another machine.
 */
public class AppConfiguration {

    private final Resources mResources;
    private final SharedPreferences mOverrides;

    public AppConfiguration(Context context) {
        mResources = context.getResources();
        mOverrides = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
    }

    protected boolean getBoolean(int id) {
        return mOverrides.getBoolean(mResources.getResourceEntryName(id), mResources.getBoolean(id));
    }

    protected int getInteger(int id) {
        return mOverrides.getInt(mResources.getResourceEntryName(id), mResources.getInteger(id));
    }

    protected String getString(int id) {
        return mOverrides.getString(mResources.getResourceEntryName(id), mResources.getString(id));
    }

    public boolean isSmartFlowEnabled() {
        return getBoolean(R.bool.smart_flow_enabled);
    }

    public boolean isSmartEdition() {
        return getBoolean(R.bool.smart_edition);
    }

    /**
     * The address of the primary service, which serves the catalog and the bundles.
     */
    public String getServerUrl() {
        return getString(R.string.server_url);
    }

    public String getServiceName() {
        return getString(R.string.service_name);
    }
}
