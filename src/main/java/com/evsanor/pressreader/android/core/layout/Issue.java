package com.evsanor.pressreader.android.core.layout;

import com.evsanor.pressreader.android.core.mylibrary.MyLibraryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An issue of a newspaper: its pages in number order, its package file and its library item.
 */
public class Issue {

    private final String mId;
    private final boolean mRightToLeft;
    private final File mLayoutFile;
    private final MyLibraryItem mMyLibraryItem;
    private final List<Page> mPages = new ArrayList<>();

    public Issue(String id, boolean rightToLeft, File layoutFile, MyLibraryItem myLibraryItem) {
        mId = id;
        mRightToLeft = rightToLeft;
        mLayoutFile = layoutFile;
        mMyLibraryItem = myLibraryItem;
    }

    public String getId() {
        return mId;
    }

    public boolean isRightToLeft() {
        return mRightToLeft;
    }

    /**
     * The issue's package: a zip of its layout and media files.
     */
    public File getLayoutFile() {
        return mLayoutFile;
    }

    public MyLibraryItem getMyLibraryItem() {
        return mMyLibraryItem;
    }

    public List<Page> getPages() {
        return mPages;
    }
}
