/*
 * Flavor subclass of the detailed section list that adds nothing to the base list.
 */
package com.evsanor.pressreader.android.se;

import android.content.Context;

import com.evsanor.pressreader.android.localstore.LocalStoreController;
import com.evsanor.pressreader.android.localstore.LocalStoreDetailedListState;

public class LocalStoreDetailedList extends com.evsanor.pressreader.android.localstore.LocalStoreDetailedList {

    public LocalStoreDetailedList(Context context, LocalStoreController controller, LocalStoreDetailedListState state) {
        super(context, controller, state);
    }
}
