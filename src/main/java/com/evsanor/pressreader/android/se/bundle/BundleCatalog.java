package com.evsanor.pressreader.android.se.bundle;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.catalog.Bundle;
import com.evsanor.pressreader.android.core.utils.FileUtil;

import org.json.JSONArray;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The bundle catalog of a service: its bundles.json, [{"newspapers": [cid]}].
 */
public class BundleCatalog {

    /**
     * Loads the service's bundles on the calling thread, once; a failed load is tried again at the
     * next call.
     */
    public static synchronized void getSync(Service service) {
        if (Bundle.isLoaded(service.getId())) {
            return;
        }
        try {
            JSONArray json = new JSONArray(FileUtil.readText(new URL(service.getUrl() + "bundles.json").openStream()));
            List<Bundle> bundles = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONArray ids = json.getJSONObject(i).getJSONArray("newspapers");
                List<String> newspaperIds = new ArrayList<>();
                for (int j = 0; j < ids.length(); j++) {
                    newspaperIds.add(ids.getString(j));
                }
                bundles.add(new Bundle(newspaperIds));
            }
            Bundle.setBundles(service.getId(), bundles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
