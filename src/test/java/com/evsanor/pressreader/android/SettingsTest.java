/*
 * Launches the settings screen and reads its menu rows as text labels, with the checked row in
 * brackets. The tests cover the default rows and how the free_app configuration flag, the
 * debug_mode user setting and the static InformationFragment.DEBUG_ENABLED flag add or drop rows;
 * the General row is expected checked in each case.
 */
package com.evsanor.pressreader.android;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.evsanor.pressreader.android.settings.InformationFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        // DEBUG_ENABLED is a static flag, so it is reset after each test to keep the debug row out
        // of tests that expect none.
        InformationFragment.DEBUG_ENABLED = false;
    }

    /**
     * The menu's labels, with the selected row in brackets.
     */
    private static String menu() throws Exception {
        // The settings intent is resolved through the manifest and the activity is taken through
        // setup before its list is read.
        Activity settings = TestSupport.launch(GApp.sInstance.getPageController().getSettings());
        ListView list = (ListView) settings.findViewById(R.id.settings_menu);
        StringBuilder labels = new StringBuilder();
        // Only rows that are laid out are children, and child index i is used as the adapter
        // position, which holds while the first row shown is position 0.
        for (int i = 0; i < list.getChildCount(); i++) {
            String label = TestSupport.texts(list.getChildAt(i), new StringBuilder()).toString().trim();
            // A separator follows every label but the last; rows A and B with B checked give "A,
            // [B]".
            labels.append(list.isItemChecked(i) ? "[" + label + "]" : label).append(i + 1 < list.getChildCount() ? ", " : "");
        }
        return labels.toString();
    }

    @Test
    public void menuSelectsGeneral() throws Exception {
        assertEquals("My Account, [General], Reading, Information", menu());
    }

    @Test
    public void freeAppDropsMyAccount() throws Exception {
        // The override is committed before launch, so the screen is built without the My Account
        // row.
        TestSupport.configure("free_app", true);
        assertEquals("[General], Reading, Information", menu());
    }

    @Test
    public void debugModeAddsDebugItem() throws Exception {
        // debug_mode lives in the user_settings preferences, not in the configuration overrides,
        // and commit writes it before the screen is launched.
        GApp.sInstance.getSharedPreferences("user_settings", Context.MODE_PRIVATE).edit().putBoolean("debug_mode", true).commit();
        assertEquals("My Account, [General], Reading, Information, DEBUG MODE", menu());
    }

    @Test
    public void debugEnabledAddsDebugItemToFreeApp() throws Exception {
        // With the static flag set the debug row appears even in a free app, which has no
        // debug_mode setting.
        InformationFragment.DEBUG_ENABLED = true;
        TestSupport.configure("free_app", true);
        assertEquals("[General], Reading, Information, DEBUG MODE", menu());
    }
}
