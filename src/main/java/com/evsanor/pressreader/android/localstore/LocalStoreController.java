/*
 * Thin bridge that lets store pages ask the LocalStore to open a section without holding the
 * store; openSection forwards the state unchanged.
 */
package com.evsanor.pressreader.android.localstore;

import com.evsanor.pressreader.android.LocalStore;

/**
 * What the store's pages ask of the store.
 */
public class LocalStoreController {

    private final LocalStore mLocalStore;

    public LocalStoreController(LocalStore localStore) {
        mLocalStore = localStore;
    }

    public void openSection(LocalStoreDetailedListState state) {
        mLocalStore.openSection(state);
    }
}
