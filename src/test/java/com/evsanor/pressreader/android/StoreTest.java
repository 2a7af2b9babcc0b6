/*
 * Drives the local store screen against the shared server from TestSupport and checks what it
 * shows and where it leads. It covers routing from the launcher, the title bar's link to the
 * online view, catalog sections beside the RSS column, filtering by bundles, the RSS list, routing
 * when offline, the options menu, the profile item's destination and opening a section. Each test
 * gets a new service name so that data loaded for one service does not carry into the next.
 * Configuration overrides made in a test stay in the preferences until another test changes them,
 * and tearDown waits for background loads to end before the next test starts.
 */
package com.evsanor.pressreader.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evsanor.pressreader.android.core.ServiceManager;
import com.evsanor.pressreader.android.se.HubPage;
import com.evsanor.pressreader.android.se.LocalStoreDetailedList;
import com.evsanor.pressreader.android.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Grows by one in every setUp, giving service1, service2 and so on; the profile test builds
     * its registration key from the current value.
     */
    private static int sServiceCount;

    @Before
    public void setUp() throws Exception {
        // Besides starting the server on first use, this resets server_url, rss_url and
        // online_view_url, undoing any override an earlier test left behind.
        TestSupport.server();
        // bundles are loaded once for each service: each test has a service of its own
        TestSupport.configure("service_name", "service" + ++sServiceCount);
    }

    /**
     * Lets the store's loads end in the test, lest they lay out its screen as the next one starts.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any thread whose stack names a pressreader class counts as unfinished app work;
                // the thread running this check has StoreTest frames and is skipped.
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    String frames = Arrays.toString(stack);
                    if (frames.contains("pressreader") && !frames.contains("StoreTest")) {
                        return false;
                    }
                }
                // Once no such thread is left, the main looper must also have no queued work.
                return shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    private static Activity openStore() throws Exception {
        return TestSupport.launch(GApp.sInstance.getPageController().getLocalStore());
    }

    private static ViewFlipper flipper(Activity store) {
        // The first child of the content view is the ViewFlipper that switches between the hub
        // page and a section's detailed list.
        return (ViewFlipper) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String shownTexts(final Activity store) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sections container gains children only after the catalog has loaded and been
                // laid out.
                return ((ViewGroup) store.findViewById(R.id.sections)).getChildCount() > 0;
            }
        });
        // Each visible non-empty text in the sections becomes one line, headings and newspaper
        // names in the order shown.
        return TestSupport.texts(store.findViewById(R.id.sections), new StringBuilder()).toString();
    }

    @Test
    public void launcherOpensFlavorStoreWithHubPage() throws Exception {
        // The launcher intent of the package resolves to Main, which in turn starts the store.
        Activity main = TestSupport.launch(GApp.sInstance.getPackageManager().getLaunchIntentForPackage(GApp.sInstance.getPackageName()));
        assertTrue(main instanceof Main);
        // getNextStartedActivity yields the intent that Main started; launching it builds the
        // store screen.
        Activity store = TestSupport.launch(shadowOf(main).getNextStartedActivity());
        assertTrue(store instanceof com.evsanor.pressreader.android.se.LocalStore);
        assertTrue(flipper(store).getCurrentView() instanceof HubPage);
    }

    @Test
    public void titleBarOpensOnlineViewWithItsSize() throws Exception {
        Activity store = openStore();
        // The title bar is a custom action bar view; child 0 holds the title and child 1 the
        // Online link.
        ViewGroup title = (ViewGroup) ((BaseActivity) store).getSupportActionBar().getCustomView();
        assertEquals("Newspapers", ((TextView) title.getChildAt(0)).getText().toString());
        TextView online = (TextView) title.getChildAt(1);
        assertEquals("Online", online.getText().toString());
        online.performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(WebViewer.class.getName(), intent.getComponent().getClassName());
        // The URL is the server's address plus online.html, as server() configured it, and the
        // window size is passed as extras of 800 by 600.
        assertEquals(TestSupport.server().getUrl() + "online.html", intent.getStringExtra(WebViewer.EXTRA_URL));
        assertEquals(800, intent.getIntExtra(WebViewer.EXTRA_WIDTH, 0));
        assertEquals(600, intent.getIntExtra(WebViewer.EXTRA_HEIGHT, 0));

        // With show_online_view false only the title child is left.
        TestSupport.configure("show_online_view", false);
        title = (ViewGroup) ((BaseActivity) openStore()).getSupportActionBar().getCustomView();
        assertEquals(1, title.getChildCount());
    }

    @Test
    public void catalogShowsMainSectionsBesideRssColumn() throws Exception {
        Activity store = openStore();
        // Each section heading is followed by its newspapers, one per line.
        assertEquals("Local\nMorning Post\nEvening Star\nNational\nThe Nation\nBusiness\nMarket Daily\nSports\nSports Weekly\n",
                shownTexts(store));
        View rss = store.findViewById(R.id.rss_vertical_view);
        assertTrue(rss.getWidth() > 0);
        // The sections scroll view is padded on the left by exactly the RSS column's width, so the
        // sections sit beside the column instead of under it.
        assertEquals(rss.getWidth(), store.findViewById(R.id.sections_scroll).getPaddingLeft());
    }

    @Test
    public void bundlesFilterTheNewspapers() throws Exception {
        // With bundle_group on, only newspapers listed in a bundle are shown, which drops Evening
        // Star, Business and Market Daily here.
        TestSupport.configure("bundle_group", true);
        assertEquals("Local\nMorning Post\nNational\nThe Nation\nSports\nSports Weekly\n", shownTexts(openStore()));
    }

    @Test
    public void bundlesListingNoNewspaperLeaveTheFullList() throws Exception {
        // A separate service folder is built with the usual catalog and one bundle that lists no
        // newspapers, then served by a server of its own.
        File folder = Files.createTempDirectory("service").toFile();
        Files.copy(new File("stubs/data/catalog.json").toPath(), new File(folder, "catalog.json").toPath());
        Files.write(new File(folder, "bundles.json").toPath(), "[{\"newspapers\": []}]".getBytes("UTF-8"));
        StubServer server = new StubServer(folder);
        try {
            // This server_url override lasts until the next setUp points it back at the shared
            // server.
            TestSupport.configure("server_url", server.getUrl());
            TestSupport.configure("bundle_group", true);
            assertTrue(shownTexts(openStore()).contains("Evening Star\n"));
        } finally {
            // The extra server is stopped even when the assertion fails.
            server.stop();
        }
    }

    @Test
    public void rssColumnListsTheFeed() throws Exception {
        final Activity store = openStore();
        final ListView rss = (ListView) store.findViewById(R.id.rss_vertical_view);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The feed is ready once both items are laid out and no shown image is still
                // waiting for its picture.
                return rss.getChildCount() == 2 && !TestSupport.imagePending(rss);
            }
        });
        assertEquals("Harbour bridge reopens\nCity council votes on budget\n", TestSupport.texts(rss, new StringBuilder()).toString());
        // Clicking the second item opens the web viewer on that item's link.
        rss.performItemClick(rss.getChildAt(1), 1, 0);
        assertEquals("http://news.example/budget", shadowOf(store).getNextStartedActivity().getStringExtra(WebViewer.EXTRA_URL));
    }

    @Test
    public void rssColumnHiddenWithoutSupportOrUrl() throws Exception {
        // Either turning off rss_support or leaving rss_url empty hides the column with GONE.
        TestSupport.configure("rss_support", false);
        assertEquals(View.GONE, openStore().findViewById(R.id.rss_vertical_view).getVisibility());
        TestSupport.configure("rss_support", true);
        TestSupport.configure("rss_url", "");
        assertEquals(View.GONE, openStore().findViewById(R.id.rss_vertical_view).getVisibility());
    }

    private static void goOffline() {
        // With no active network info the app sees the device as offline.
        shadowOf((ConnectivityManager) GApp.sInstance.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineStartOpensMyLibraryWhenNewspapersAreHeld() throws Exception {
        // The first open runs online and waits for the catalog, so the app has newspapers before
        // the offline open.
        shownTexts(openStore());
        goOffline();
        // Opening the store offline then forwards at once to My Library.
        Intent intent = shadowOf(openStore()).getNextStartedActivity();
        assertEquals(MyLibrary.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void offlineStartWithNoNewspapersDoesNothing() throws Exception {
        goOffline();
        // Offline, with nothing loaded before, the store starts no other screen.
        assertNull(shadowOf(openStore()).getNextStartedActivity());
    }

    @Test
    public void menuHidesSearchAndDownloadedAndShowsProfileUnlessFree() throws Exception {
        // The options menu exists after setup, so the visibility of each item can be read straight
        // away.
        Menu menu = shadowOf(openStore()).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_search).isVisible());
        assertFalse(menu.findItem(R.id.menu_downloaded).isVisible());
        assertTrue(menu.findItem(R.id.menu_profile).isVisible());

        TestSupport.configure("free_app", true);
        assertFalse(shadowOf(openStore()).getOptionsMenu().findItem(R.id.menu_profile).isVisible());
    }

    private static String profileDestination() throws Exception {
        Activity store = openStore();
        shadowOf(store).clickMenuItem(R.id.menu_profile);
        Intent intent = shadowOf(store).getNextStartedActivity();
        // The started intent's class must be the same class the manifest resolves it to, that is a
        // real activity and not an alias.
        assertEquals(intent.getComponent().getClassName(),
                GApp.sInstance.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // The short class name begins with a dot for classes in the app's package, and a missing
        // mode extra shows as "null".
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra(PageController.NewsfeedParams.EXTRA_MODE);
    }

    @Test
    public void profileOpensAuthorizationNewsfeedOrAccounts() throws Exception {
        // Each step keeps the settings made by the steps before it, so the order of these lines
        // matters.
        assertEquals(".Authorization null", profileDestination());
        // The key ends with the same counter as this test's service name, marking the current
        // service as registered.
        GApp.sInstance.getSharedPreferences(ServiceManager.ACCOUNTS_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("registered_service" + sServiceCount, true).commit();
        // Registered users of a service with smart flow get the newsfeed in profile mode.
        assertEquals(".Newsfeed Profile", profileDestination());
        TestSupport.configure("smart_edition", true);
        // With smart_edition on, the profile item goes to Accounts.
        assertEquals(".Accounts null", profileDestination());
        TestSupport.configure("smart_flow_enabled", false);
        TestSupport.configure("smart_edition", false);
        assertEquals(".Accounts null", profileDestination());
        // With an empty server_url the registration is no longer honoured and authorization is
        // shown again.
        TestSupport.configure("server_url", "");
        assertEquals(".Authorization null", profileDestination());
    }

    @Test
    public void sectionOpensDetailedListAndKeepsTheTitle() throws Exception {
        Activity store = openStore();
        shownTexts(store);
        View title = ((BaseActivity) store).getSupportActionBar().getCustomView();
        ((ViewGroup) store.findViewById(R.id.sections)).getChildAt(0).performClick();
        assertNull(shadowOf(store).getNextStartedActivity());
        LocalStoreDetailedList list = (LocalStoreDetailedList) flipper(store).getCurrentView();
        // The detailed list of Local holds two newspapers, with Evening Star second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Evening Star", list.getAdapter().getItem(1));
        // The same custom title view stays in the action bar after the switch.
        assertTrue(title == ((BaseActivity) store).getSupportActionBar().getCustomView());
        assertTrue(GApp.sInstance.getSharedPreferences("user_settings", Context.MODE_PRIVATE)
                .getBoolean("show_tips_localstore_accordion_tools_invisibility", false));

        // Back returns from the detailed list to the hub page instead of closing the store.
        store.onBackPressed();
        assertTrue(flipper(store).getCurrentView() instanceof HubPage);
    }
}
