/*
 * RecyclerView decoration that gives every item, the last included, the same bottom offset in
 * pixels; a space of 8 puts 8 px under each row, and the other sides are left as given.
 */
package com.evsanor.pressreader.android.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space below each row of a vertical list.
 */
public class VerticalSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public VerticalSpacesItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = mSpace;
    }
}
