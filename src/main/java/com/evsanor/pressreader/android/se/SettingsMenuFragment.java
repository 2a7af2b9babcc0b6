/*
 * Left-hand settings menu with four entries (My account, General, Reading, Information), plus a
 * fifth debug entry in debug mode. Free apps drop My account by shifting every position by one.
 */
package com.evsanor.pressreader.android.se;

import android.widget.ListView;
import android.widget.TextView;

import com.evsanor.pressreader.android.hc.R;
import com.evsanor.pressreader.android.settings.InformationFragment;

public class SettingsMenuFragment extends com.evsanor.pressreader.android.settings.SettingsMenuFragment
{
	@Override
	protected void selectDefaultItem(ListView mLeftMenu) {
		// Selects index 1 in the full app and index 0 in the free app; after the shift, both are
		// General.
		mLeftMenu.performItemClick(mLeftMenu, 1 - getFreeAppShift(), 0L);
	}

	@Override
	protected int getItemsCount()
	{
		int res = 0;
		if (GApp.sInstance.getUserSettings().isDebugMode() || InformationFragment.DEBUG_ENABLED)
			++res;
		// For example, a free app without debug gives 0 + 4 - 1 = 3 items.
		return res + 4 - getFreeAppShift();
	}
	
	@Override
	protected void setItemLabel(int position, TextView label) {
        // Turns a 0-based position into a 1-based label number, skipping My account when free:
        // position 0 in the free app becomes 2, which is General.
        switch (position + 1 + getFreeAppShift()) {
	        case 1:
	            label.setText(R.string.my_account);
	            break;
	        case 2:
	            label.setText(R.string.general);
	            break;
	        case 3:
	            label.setText(R.string.reading);
	            break;
	        case 4:
	            label.setText(R.string.information);
	            break;
	        case 5:
	            label.setText("DEBUG MODE");
	            break;
        }
	}

	private int getFreeAppShift() {
		return ((AppConfigurationSE)GApp.sInstance.getAppConfiguration()).isFreeApp() ? 1 : 0;
	}
}
