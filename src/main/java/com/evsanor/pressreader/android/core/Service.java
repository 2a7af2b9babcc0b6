package com.evsanor.pressreader.android.core;

import java.io.Serializable;

/**
 * A content service: where the catalog and the bundles come from, and the user's account there.
 */
public class Service implements Serializable {

    private final String mId;
    private final String mUrl;
    private final boolean mRegisteredUser;

    public Service(String id, String url, boolean registeredUser) {
        mId = id;
        mUrl = url;
        mRegisteredUser = registeredUser;
    }

    public String getId() {
        return mId;
    }

    /**
     * The service's address, ending with a slash.
     */
    public String getUrl() {
        return mUrl;
    }

    public boolean isRegisteredUser() {
        return mRegisteredUser;
    }
}
