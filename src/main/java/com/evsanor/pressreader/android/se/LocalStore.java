/*
 * Local store activity for this flavor. It puts HubPage in as the main page and this flavor's
 * detailed list in place of the base ones. It hides the downloaded and search menu items, and
 * hides profile in free builds. It never opens the purchase page. When offline, it switches to the
 * library of downloaded issues if any newspaper exists.
 */
package com.evsanor.pressreader.android.se;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evsanor.pressreader.android.core.catalog.Newspaper;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.hc.R;
import com.evsanor.pressreader.android.localstore.LocalStoreDetailedListState;
import com.evsanor.pressreader.android.localstore.LocalStoreMain;

import java.util.List;

public class LocalStore extends com.evsanor.pressreader.android.LocalStore {

	@Override
	protected com.evsanor.pressreader.android.localstore.LocalStoreDetailedList createLocalStoreDetailedList(LocalStoreDetailedListState mState) {
		return new LocalStoreDetailedList(this, mController, mState);
	}

	@Override
	protected void networkNotAvailable() {
		// Acts only if the provider holds at least one newspaper under the All filter; otherwise
		// nothing happens.
		if (GApp.sInstance.getNewspaperProvider().getCount(new NewspaperFilter(NewspaperFilter.Mode.All)) > 0) {
			Intent intent = GApp.sInstance.getPageController().getMyLibrary(NewspaperFilter.Mode.Downloaded);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean res =  super.onCreateOptionsMenu(menu);
		// Runs after the base menu is built. The downloaded item is hidden and its field is then
		// set to null. findItem returns null if the search or profile item is absent, and
		// setVisible would then throw.
		mDownloadedMenuItem.setVisible(false);
		mDownloadedMenuItem = null;
		MenuItem searchMenu = menu.findItem(R.id.menu_search);
		searchMenu.setVisible(false);
		MenuItem profileMenu = menu.findItem(R.id.menu_profile);
		final AppConfigurationSE configs = (AppConfigurationSE)GApp.sInstance.getAppConfiguration();
		profileMenu.setVisible(!configs.isFreeApp());
		return res;
	}
	
	@Override
	protected boolean isOpenPurchasePage(List<Newspaper> newspapers)
	{
		// Always false, whatever the list, so the purchase page is never opened from here.
		return false;
	}
	
	@Override
	protected LocalStoreMain createMainPage() {
		return new HubPage(this, mController);
	}

	@Override
	protected boolean moveToRootOnTextEmpty() {
		return false;
	}

	@Override
	protected void updateTitle() {
		// The title is updated only when the flipper's current child is a LocalStoreMain, which
		// builds it against this activity.
		View currentView = mViewFlipper.getCurrentView();
		if (currentView instanceof LocalStoreMain) {
			LocalStoreMain lsm = (LocalStoreMain) currentView;
			lsm.updateTitle(this);
		}
	}
}
