/*
 * Keeps a process-wide cache of each service's bundles, keyed by service id. Every access goes
 * through static synchronized methods, so threads can set and read the cache at the same time.
 */
package com.evsanor.pressreader.android.core.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A bundle of newspapers that a service sells together.
 */
public class Bundle {

    private static final Map<String, List<Bundle>> sBundles = new HashMap<>();

    private final List<String> mNewspaperIds;

    public Bundle(List<String> newspaperIds) {
        mNewspaperIds = newspaperIds;
    }

    public List<String> getNewspaperIds() {
        return mNewspaperIds;
    }

    /**
     * The service's bundles, empty until they are loaded.
     */
    public static synchronized List<Bundle> getBundles(String serviceId) {
        List<Bundle> bundles = sBundles.get(serviceId);
        // Returns a copy, so a caller's changes never reach the cache. An unknown service gives an
        // empty list that cannot be changed.
        return bundles == null ? Collections.<Bundle>emptyList() : new ArrayList<>(bundles);
    }

    public static synchronized boolean isLoaded(String serviceId) {
        // A service stored with an empty list still counts as loaded here, while getBundles cannot
        // tell that case from an unknown service.
        return sBundles.containsKey(serviceId);
    }

    public static synchronized void setBundles(String serviceId, List<Bundle> bundles) {
        sBundles.put(serviceId, bundles);
    }
}
