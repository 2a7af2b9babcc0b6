package com.evsanor.pressreader.android.core;

import com.evsanor.pressreader.android.GApp;

import java.io.File;

public class DataStorageHelper {

    /**
     * A folder under the app's cache, made when missing.
     */
    public static File getCacheDir(String name) {
        File dir = new File(GApp.sInstance.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
