/*
 * Runs the store screen as a stack of pages in a ViewFlipper. The main page sits at index 0, each
 * opened section is pushed on top of it, and Back pops the top page. At creation the screen checks
 * connectivity and then loads the primary service's catalog in the background, with the main page
 * as the Catalog listener. Subclasses supply the main page, and they can change when a section
 * goes straight to purchase and what happens offline. The menu opens the profile or the
 * downloaded-newspapers library through the PageController.
 */
package com.evsanor.pressreader.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewFlipper;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.ServiceManager;
import com.evsanor.pressreader.android.core.catalog.Catalog;
import com.evsanor.pressreader.android.core.catalog.Newspaper;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.localstore.LocalStoreController;
import com.evsanor.pressreader.android.localstore.LocalStoreDetailedList;
import com.evsanor.pressreader.android.localstore.LocalStoreDetailedListState;
import com.evsanor.pressreader.android.localstore.LocalStoreMain;

import java.util.List;

/**
 * The newspaper store: a flipper of pages, the main page first, then the sections opened from it.
 * It loads the primary service's catalog at start.
 */
public abstract class LocalStore extends BaseActivity {

    protected LocalStoreController mController;
    /**
     * Set in onCreateOptionsMenu, so it is null until the menu has been built.
     */
    protected MenuItem mDownloadedMenuItem;
    protected ViewFlipper mViewFlipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = new LocalStoreController(this);
        mViewFlipper = new ViewFlipper(this);
        setContentView(mViewFlipper);
        LocalStoreMain mainPage = createMainPage();
        mViewFlipper.addView(mainPage);
        updateTitle();

        // A missing network only calls this hook. The catalog load below still runs, and when that
        // read fails the listener gets the newspapers the provider already held.
        if (!isNetworkAvailable()) {
            networkNotAvailable();
        }
        Service service = ServiceManager.getPrimaryService();
        // With no server address configured there is no service, so no catalog is requested and
        // the main page gets no listener call.
        if (service != null) {
            new Catalog(service).load(mainPage);
        }
    }

    private boolean isNetworkAvailable() {
        // A null active network, as when no connection exists, counts as no network.
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected abstract LocalStoreMain createMainPage();

    protected LocalStoreDetailedList createLocalStoreDetailedList(LocalStoreDetailedListState state) {
        return new LocalStoreDetailedList(this, mController, state);
    }

    /**
     * Asked before a section's list is shown: a section of one newspaper opens its purchase page.
     */
    protected boolean isOpenPurchasePage(List<Newspaper> newspapers) {
        // Only a section of exactly one newspaper skips the list. An empty section gives false and
        // opens an empty list page.
        return newspapers.size() == 1;
    }

    /**
     * Called at start when there is no network.
     */
    protected void networkNotAvailable() {
    }

    /**
     * Whether clearing the search text returns to the main page; this store builds no search.
     */
    protected boolean moveToRootOnTextEmpty() {
        return true;
    }

    /**
     * Titles the page that the flipper shows.
     */
    protected void updateTitle() {
        View currentView = mViewFlipper.getCurrentView();
        if (currentView instanceof LocalStoreMain) {
            ((LocalStoreMain) currentView).updateTitle(this);
        } else if (currentView instanceof LocalStoreDetailedList) {
            setTitle(((LocalStoreDetailedList) currentView).getState().getTitle());
        }
    }

    public void openSection(LocalStoreDetailedListState state) {
        if (isOpenPurchasePage(state.getNewspapers())) {
            // An override of isOpenPurchasePage must return true only for a non-empty list,
            // because element 0 is read here.
            startActivity(GApp.sInstance.getPageController().getNewOrder(state.getNewspapers().get(0).getCid()));
        } else {
            mViewFlipper.addView(createLocalStoreDetailedList(state));
            // The new page is the last child, so showing index count minus 1 brings it to the
            // front; with the main page and one section that is index 1.
            mViewFlipper.setDisplayedChild(mViewFlipper.getChildCount() - 1);
            updateTitle();
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the page below first and then removes the page that was on top, so the stack
        // shrinks by one. At index 0 the activity's normal Back handling finishes the screen.
        int shown = mViewFlipper.getDisplayedChild();
        if (shown > 0) {
            mViewFlipper.setDisplayedChild(shown - 1);
            mViewFlipper.removeViewAt(shown);
            updateTitle();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.local_store, menu);
        mDownloadedMenuItem = menu.findItem(R.id.menu_downloaded);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here; any other item goes to the superclass.
        if (item.getItemId() == R.id.menu_profile) {
            startActivity(GApp.sInstance.getPageController().getProfileIntent());
        } else if (item.getItemId() == R.id.menu_downloaded) {
            startActivity(GApp.sInstance.getPageController().getMyLibrary(NewspaperFilter.Mode.Downloaded));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
