/*
 * Immutable holder of a section's title and newspapers, built when the main page's section header
 * is clicked and read by the detailed list; the list is kept as passed, not copied.
 */
package com.evsanor.pressreader.android.localstore;

import com.evsanor.pressreader.android.core.catalog.Newspaper;

import java.util.List;

/**
 * What a detailed list shows: a section's title and its newspapers.
 */
public class LocalStoreDetailedListState {

    private final String mTitle;
    private final List<Newspaper> mNewspapers;

    public LocalStoreDetailedListState(String title, List<Newspaper> newspapers) {
        mTitle = title;
        mNewspapers = newspapers;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<Newspaper> getNewspapers() {
        return mNewspapers;
    }
}
