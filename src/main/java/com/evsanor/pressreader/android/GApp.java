/*
 * Creates the app-wide objects once, when the process starts, and hands them out through getters.
 * Other classes reach this instance through the static sInstance that onCreate sets. The display
 * density is copied into GlobalConfiguration before any of these objects is built.
 */
package com.evsanor.pressreader.android;

import android.app.Application;

import com.evsanor.pressreader.android.core.catalog.NewspaperProvider;
import com.evsanor.pressreader.android.core.configuration.AppConfiguration;
import com.evsanor.pressreader.android.core.configuration.GlobalConfiguration;
import com.evsanor.pressreader.android.core.configuration.UserSettings;

/**
 * The application: the one instance that the app's classes reach through sInstance.
 */
public class GApp extends Application {

    public static GApp sInstance;

    private PageController mPageController;
    private AppConfiguration mAppConfiguration;
    private UserSettings mUserSettings;
    private NewspaperProvider mNewspaperProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so any code that reaches GApp.sInstance from here on
        // finds this instance.
        sInstance = this;
        GlobalConfiguration.DPI = getResources().getDisplayMetrics().density;
        mPageController = new PageController();
        // Goes through an overridable factory method, so a subclass can supply its own
        // AppConfiguration.
        mAppConfiguration = createAppConfiguration();
        mUserSettings = new UserSettings(this);
        mNewspaperProvider = new NewspaperProvider(this);
    }

    /**
     * A flavor hands out its own configuration here.
     */
    protected AppConfiguration createAppConfiguration() {
        return new AppConfiguration(this);
    }

    public PageController getPageController() {
        return mPageController;
    }

    public AppConfiguration getAppConfiguration() {
        return mAppConfiguration;
    }

    public UserSettings getUserSettings() {
        return mUserSettings;
    }

    public NewspaperProvider getNewspaperProvider() {
        return mNewspaperProvider;
    }
}
