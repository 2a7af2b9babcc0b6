/*
 * List view of one store section: the constructor copies each newspaper's title from the state
 * into a one-line text adapter, and the view keeps the controller and state for subclasses and
 * getState.
 */
package com.evsanor.pressreader.android.localstore;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evsanor.pressreader.android.core.catalog.Newspaper;

import java.util.ArrayList;
import java.util.List;

/**
 * A store page listing the newspapers of one section.
 */
public class LocalStoreDetailedList extends ListView {

    protected final LocalStoreController mController;
    protected final LocalStoreDetailedListState mState;

    public LocalStoreDetailedList(Context context, LocalStoreController controller, LocalStoreDetailedListState state) {
        super(context);
        mController = controller;
        mState = state;
        // Titles are copied once, so later changes to the state's list are not shown.
        List<String> titles = new ArrayList<>();
        for (Newspaper newspaper : state.getNewspapers()) {
            titles.add(newspaper.getTitle());
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
    }

    public LocalStoreDetailedListState getState() {
        return mState;
    }
}
