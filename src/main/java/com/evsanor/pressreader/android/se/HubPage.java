/*
 * Main hub page of the local store for this flavor. The RSS side panel is shown or hidden from app
 * configuration, and its width is reported to the base class as the left panel width. After each
 * catalog load a layout refresh is posted. The action bar title is replaced with a custom row: the
 * store title, plus an optional online button that opens a web viewer. When the configuration's
 * group flag is set, the newspaper list is cut down to titles that belong to any bundle of the
 * primary service.
 */
package com.evsanor.pressreader.android.se;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.BaseActivity;
import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.ServiceManager;
import com.evsanor.pressreader.android.core.catalog.Bundle;
import com.evsanor.pressreader.android.core.catalog.Catalog;
import com.evsanor.pressreader.android.core.catalog.Newspaper;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.core.utils.Extensions;
import com.evsanor.pressreader.android.hc.R;
import com.evsanor.pressreader.android.localstore.LocalStoreController;
import com.evsanor.pressreader.android.localstore.LocalStoreMain;
import com.evsanor.pressreader.android.se.bundle.BundleCatalog;
import com.evsanor.pressreader.android.se.view.rss.RssVerticalView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HubPage extends LocalStoreMain {

	/**
	 * Found in the root view and may be null if the layout has no such view, so every use checks
	 * for null first.
	 */
	private RssVerticalView mRssVerticalView;
	
	public HubPage(Context context, LocalStoreController controller) {
		super(context, controller);
		
		// mRootView comes from the superclass; if it has no view with this id, the field stays
		// null and the panel setup below is skipped.
		mRssVerticalView = (RssVerticalView)mRootView.findViewById(R.id.rss_vertical_view);
		if (mRssVerticalView != null) {
			mRssVerticalView.setImageLoaderManager(mImageLoaderManager);
		
			AppConfigurationSE conf = (AppConfigurationSE) GApp.sInstance.getAppConfiguration();
			// Shown only when RSS support is on and a non-empty feed URL is set; otherwise it is
			// GONE and takes no space.
			mRssVerticalView.setVisibility(conf.isRssSupport() && !Extensions.isNullOrEmpty(conf.getRssUrl()) ? VISIBLE : GONE);
		}
	}

	@Override
	protected void createTips() {
		// Marks this tip key as shown before delegating, so the base class sees the updated
		// setting when it builds its tips.
		GApp.sInstance.getUserSettings().setShowTips("localstore_accordion_tools_invisibility", true);
		super.createTips();
	}
	
	@Override
	public String [] getMainSections()
	{
		// Fixed section identifiers in the order given; a new array is built on each call.
		return new String [] {
				"8",
				"2",
				"7",
				"9",
		};
	}
	
	@Override
	public void onCatalogLoaded(Catalog sender, boolean fullUpdate, List<Newspaper> newspapers) {
		super.onCatalogLoaded(sender, fullUpdate, newspapers);
		// Posted to the view's queue so the layout refresh runs after the base class has finished
		// handling the catalog, not inside this callback.
		post(new Runnable() {
			
			@Override
			public void run() {
				onLayoutChanged();
			}
		});
	}

	@Override
	protected int getLeftPanelWidth() {
		// Zero when there is no RSS view; otherwise its current width, which is 0 until the view
		// has been laid out.
		return mRssVerticalView == null ? 0 : mRssVerticalView.getWidth();
	}

	@Override
	public void updateTitle(com.evsanor.pressreader.android.LocalStore ls) {
		// Assumes the page's context is a BaseActivity; any other context throws
		// ClassCastException.
		BaseActivity activity = (BaseActivity)getContext();
		ActionBar ab = activity.getSupportActionBar();
		// Without a support action bar, the title is left as it is.
		if (ab != null) {
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayShowCustomEnabled(true);
			LinearLayout ll = new LinearLayout(getContext());
			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			ll.addView(createTextView(GApp.sInstance.getString(R.string.local_store_title)));
			final AppConfigurationSE conf = (AppConfigurationSE)GApp.sInstance.getAppConfiguration();

			// The online button is added only when the configuration enables it, and its label
			// comes from configuration.
			if (conf.isShowOnlineView()) {
				TextView textOnline = createTextView(conf.getOnlineButtonName());
				ll.addView(textOnline);
				textOnline.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Activity activity = (Activity) getContext();
						// Opens the configured URL in the web viewer, passing the configured size
						// as the "WIDTH" and "HEIGHT" extras.
						Intent intent = GApp.sInstance.getPageController().getWebViewer(conf.getOnlineViewUrl());
						intent.putExtra("WIDTH", conf.getOnlineViewWidth()); 
						intent.putExtra("HEIGHT", conf.getOnlineViewHeight()); 
						activity.startActivity(intent);
					}
				});
			}

			ab.setCustomView(ll);
		}
	}
	
	@NonNull
	private TextView createTextView(String text) {
		TextView res = new TextView(getContext());
		res.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		res.setBackgroundResource(R.drawable.abc_item_background_holo_dark);
		res.setGravity(Gravity.CENTER);
		res.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
		// Set after the text appearance so that white overrides whatever colour the appearance
		// carries.
		res.setTextColor(getResources().getColor(R.color.white));
		int defaultPadding = getResources().getDimensionPixelOffset(R.dimen.default_padding);
		res.setPadding(defaultPadding, 0, defaultPadding, 0);
		res.setText(text);
		return res;
	}

	@Override
	protected List<Newspaper> loadNewspapers(com.evsanor.pressreader.android.GApp app, NewspaperFilter filter) {

		final List<Newspaper> newspapers = super.loadNewspapers(app, filter);

		final Set<String> filterCids = new HashSet<>();
		final AppConfigurationSE configs = (AppConfigurationSE) GApp.sInstance.getAppConfiguration();

		// Bundles are read only when the group flag is set; otherwise the set stays empty and the
		// base list is returned unchanged.
		if (configs.isLaNacionGroup()) {

			final Service service = ServiceManager.getPrimaryService();
			// make sure the bundle catalog is loaded
			BundleCatalog.getSync(service);

			// Newspaper ids of all bundles for the primary service are merged into one set, so an
			// id shared by two bundles counts once.
			final List<Bundle> bundles = Bundle.getBundles(service.getId());

			for (Bundle bundle : bundles) {
				filterCids.addAll(bundle.getNewspaperIds());
			}
		}

		// An empty set means no filtering, not an empty result. For example, with base list A, B,
		// C and bundles covering B and D, the result is [B], in base order.
		if (!filterCids.isEmpty()) {
			List<Newspaper> filteredNewspapers = new ArrayList<>();
			for (Newspaper np : newspapers) {
				if (filterCids.contains(np.getCid())) {
					filteredNewspapers.add(np);
				}
			}
			return filteredNewspapers;
		}

		return newspapers;
	}
}
