package com.evsanor.pressreader.android.se;

import com.evsanor.pressreader.android.core.configuration.AppConfiguration;

/**
 * The flavor's application, handing out the flavor's configuration.
 */
public class GApp extends com.evsanor.pressreader.android.GApp {

    @Override
    protected AppConfiguration createAppConfiguration() {
        return new AppConfigurationSE(this);
    }
}
