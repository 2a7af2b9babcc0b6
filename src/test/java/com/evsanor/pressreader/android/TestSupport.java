package com.evsanor.pressreader.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evsanor.pressreader.android.stubs.StubServer;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server on stubs/data and points the app's configuration at it.
 */
public class TestSupport {

    private static StubServer sServer;

    public static synchronized StubServer server() throws Exception {
        if (sServer == null) {
            sServer = new StubServer(new File("stubs/data"));
            sServer.useAsProxy();
        }
        configure("server_url", sServer.getUrl());
        configure("rss_url", sServer.getUrl() + "rss.xml");
        configure("online_view_url", sServer.getUrl() + "online.html");
        return sServer;
    }

    /**
     * Overrides a value of res/values/configuration.xml.
     */
    public static void configure(String name, Object value) {
        SharedPreferences.Editor editor = GApp.sInstance.getSharedPreferences("configuration", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else {
            editor.putString(name, (String) value);
        }
        editor.commit();
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
