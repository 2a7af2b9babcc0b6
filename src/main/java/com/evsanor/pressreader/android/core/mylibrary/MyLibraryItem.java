package com.evsanor.pressreader.android.core.mylibrary;

/**
 * An issue in the user's library. Its id keys the pages in the database.
 */
public class MyLibraryItem {

    private final String mId;
    private int mCurrentPageNumber;

    public MyLibraryItem(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public int getCurrentPageNumber() {
        return mCurrentPageNumber;
    }

    public void setCurrentPageNumber(int pageNumber) {
        mCurrentPageNumber = pageNumber;
    }
}
