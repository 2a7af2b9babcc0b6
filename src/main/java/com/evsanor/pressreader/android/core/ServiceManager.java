package com.evsanor.pressreader.android.core;

import android.content.Context;

import com.evsanor.pressreader.android.GApp;
import com.evsanor.pressreader.android.core.configuration.AppConfiguration;
import com.evsanor.pressreader.android.core.utils.Extensions;

public class ServiceManager {

    /**
     * Where a sign-in records the registered users: a "registered_&lt;service id&gt;" entry.
     */
    public static final String ACCOUNTS_PREFERENCES = "accounts";

    /**
     * The service at the configured server address, or null when none is configured.
     */
    public static Service getPrimaryService() {
        AppConfiguration configuration = GApp.sInstance.getAppConfiguration();
        if (Extensions.isNullOrEmpty(configuration.getServerUrl())) {
            return null;
        }
        String id = configuration.getServiceName();
        boolean registered = GApp.sInstance.getSharedPreferences(ACCOUNTS_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean("registered_" + id, false);
        return new Service(id, configuration.getServerUrl(), registered);
    }
}
