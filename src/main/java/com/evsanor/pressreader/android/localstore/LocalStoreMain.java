/*
 * Base store home page. When the catalog reports it has loaded, it fetches the newspapers on a
 * worker thread, then on the UI thread rebuilds a vertical list: a bold, clickable header for each
 * main section, followed by that section's titles. Subclasses choose the sections, may narrow the
 * newspapers by overriding loadNewspapers, add tips, and reserve room for a left panel. A header
 * click hands a state with the section name and its newspapers to the controller. The image loader
 * is shut down when the view is detached.
 */
package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.GApp;
import com.evsanor.pressreader.android.LocalStore;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.catalog.Catalog;
import com.evsanor.pressreader.android.core.catalog.Newspaper;
import com.evsanor.pressreader.android.core.catalog.NewspaperFilter;
import com.evsanor.pressreader.android.core.graphics.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's main page: the newspapers of each of its main sections, under the section's name,
 * which opens the section.
 */
public abstract class LocalStoreMain extends FrameLayout implements Catalog.Listener {

    protected final LocalStoreController mController;
    protected final View mRootView;
    protected final ImageLoaderManager mImageLoaderManager;
    private final LinearLayout mSections;

    public LocalStoreMain(Context context, LocalStoreController controller) {
        super(context);
        mController = controller;
        mImageLoaderManager = new ImageLoaderManager();
        // Inflated with attachToRoot false and added by hand, so mRootView is the layout's root
        // rather than this frame.
        mRootView = LayoutInflater.from(context).inflate(R.layout.local_store_main, this, false);
        addView(mRootView);
        mSections = (LinearLayout) mRootView.findViewById(R.id.sections);
        // Called from the base constructor, before any subclass constructor body runs, so an
        // override must not use subclass fields.
        createTips();
    }

    /**
     * The page's tips; the base page has none.
     */
    protected void createTips() {
    }

    /**
     * The ids of the catalog sections that the page shows, in order.
     */
    public abstract String[] getMainSections();

    /**
     * Shows what loadNewspapers gives, read off the main thread: a flavor may filter the catalog
     * there, with network reads of its own.
     */
    @Override
    public void onCatalogLoaded(Catalog sender, boolean fullUpdate, List<Newspaper> newspapers) {
        // Each catalog event starts its own thread; whichever posts last decides what is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passes loadNewspapers the All filter; an override may narrow the list further.
                final List<Newspaper> shown = loadNewspapers(GApp.sInstance, new NewspaperFilter(NewspaperFilter.Mode.All));
                // post moves the view work onto the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        showSections(shown);
                    }
                });
            }
        }).start();
    }

    /**
     * The newspapers the page shows. Runs on a background thread.
     */
    protected List<Newspaper> loadNewspapers(GApp app, NewspaperFilter filter) {
        return app.getNewspaperProvider().getNewspapers(filter);
    }

    private void showSections(List<Newspaper> newspapers) {
        // Rebuilt from scratch, so a repeated load doesn't duplicate rows.
        mSections.removeAllViews();
        // Sections appear in getMainSections order; a newspaper whose section isn't listed is not
        // shown.
        for (String sectionId : getMainSections()) {
            // Final because the header's click listener captures it.
            final List<Newspaper> section = new ArrayList<>();
            for (Newspaper newspaper : newspapers) {
                if (sectionId.equals(newspaper.getSection())) {
                    section.add(newspaper);
                }
            }
            // A section with no newspapers gets no header at all.
            if (section.isEmpty()) {
                continue;
            }
            final String name = GApp.sInstance.getNewspaperProvider().getSectionName(sectionId);
            TextView header = addText(name);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A section "a" holding papers p1 and p2 opens with the state (name of "a",
                    // [p1, p2]).
                    mController.openSection(new LocalStoreDetailedListState(name, section));
                }
            });
            for (Newspaper newspaper : section) {
                addText(newspaper.getTitle());
            }
        }
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        // The same padding on all four sides of every row.
        int padding = getResources().getDimensionPixelOffset(R.dimen.default_padding);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        mSections.addView(view);
        return view;
    }

    /**
     * Places the sections beside the left panel.
     */
    protected void onLayoutChanged() {
        // Left padding equals getLeftPanelWidth, which is 0 here, so the base page doesn't shift.
        mRootView.findViewById(R.id.sections_scroll).setPadding(getLeftPanelWidth(), 0, 0, 0);
    }

    protected int getLeftPanelWidth() {
        return 0;
    }

    public void updateTitle(LocalStore localStore) {
        localStore.setTitle(R.string.local_store_title);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops image loading once the page leaves the window.
        mImageLoaderManager.shutdown();
    }
}
