package com.evsanor.pressreader.android.core.catalog;

import org.json.JSONObject;

/**
 * A newspaper of the catalog: {"cid", "title", "section", "favorite"}.
 */
public class Newspaper {

    private final String mCid;
    private final String mTitle;
    private final String mSection;
    private final boolean mFavorite;

    public Newspaper(JSONObject json) {
        mCid = json.optString("cid");
        mTitle = json.optString("title");
        mSection = json.optString("section");
        mFavorite = json.optBoolean("favorite");
    }

    public String getCid() {
        return mCid;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The id of the catalog section that holds it.
     */
    public String getSection() {
        return mSection;
    }

    public boolean isFavorite() {
        return mFavorite;
    }
}
