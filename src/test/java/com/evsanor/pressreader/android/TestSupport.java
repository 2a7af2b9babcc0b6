package com.evsanor.pressreader.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanor.pressreader.android.stubs.StubServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server on stubs/data and points the app's configuration at it; starts and
 * reads the app's screens.
 */
public class TestSupport {

    private static StubServer sServer;

    /**
     * Created on the first call and then kept in a static field; synchronized so that two first
     * calls cannot start two servers.
     */
    public static synchronized StubServer server() throws Exception {
        if (sServer == null) {
            sServer = new StubServer(new File("stubs/data"));
            sServer.useAsProxy();
        }
        // These overrides are written on every call, so a test that changed them gets the shared
        // server's values back the next time this runs.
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
        // Booleans are stored as booleans and any other value is cast to String, so a value of
        // another type throws ClassCastException.
        if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else {
            editor.putString(name, (String) value);
        }
        // commit writes synchronously, so the value is in place before the next screen reads the
        // configuration.
        editor.commit();
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Queued main looper tasks run before every check, so posted callbacks can make the
            // condition true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after the condition fails, so a condition that holds at
            // the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets background threads make progress between checks.
            Thread.sleep(20);
        }
    }

    /**
     * Starts the activity that the app's manifest resolves the intent to.
     */
    public static Activity launch(Intent intent) throws Exception {
        ActivityInfo info = GApp.sInstance.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // An alias resolves to the activity it targets, since only that class can be instantiated.
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        // setup takes the activity through creation, start and resume until it is visible, so its
        // views and options menu exist when it is returned.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Whether a shown ImageView still waits for its image.
     */
    public static boolean imagePending(View view) {
        // The method returns before recursing, so a hidden view hides its whole subtree, including
        // any image still empty in it.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        boolean pending = view instanceof ImageView && ((ImageView) view).getDrawable() == null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // With |= a single waiting descendant is enough to make the whole tree pending.
            pending |= imagePending(((ViewGroup) view).getChildAt(i));
        }
        return pending;
    }

    /**
     * Appends the text of every visible non-empty TextView, depth first in child order, each
     * followed by a newline; invisible and gone subtrees are skipped. Returns the builder passed
     * in, so a call can be chained with toString.
     */
    public static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
