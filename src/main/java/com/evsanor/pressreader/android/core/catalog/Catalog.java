package com.evsanor.pressreader.android.core.catalog;

import android.os.Handler;
import android.os.Looper;

import com.evsanor.pressreader.android.GApp;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.utils.FileUtil;

import java.net.URL;
import java.util.List;

/**
 * Loads a service's newspaper catalog (its catalog.json) into the newspaper provider.
 */
public class Catalog {

    public interface Listener {
        /**
         * Called on the main thread. fullUpdate is false when the service could not be read and the
         * newspapers are those the provider already held.
         */
        void onCatalogLoaded(Catalog sender, boolean fullUpdate, List<Newspaper> newspapers);
    }

    private final Service mService;

    public Catalog(Service service) {
        mService = service;
    }

    /**
     * Reads the catalog on a background thread.
     */
    public void load(final Listener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NewspaperProvider provider = GApp.sInstance.getNewspaperProvider();
                boolean fullUpdate = false;
                try {
                    provider.update(FileUtil.readText(new URL(mService.getUrl() + "catalog.json").openStream()));
                    fullUpdate = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean loaded = fullUpdate;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCatalogLoaded(Catalog.this, loaded, provider.getNewspapers(new NewspaperFilter(NewspaperFilter.Mode.All)));
                    }
                });
            }
        }).start();
    }
}
