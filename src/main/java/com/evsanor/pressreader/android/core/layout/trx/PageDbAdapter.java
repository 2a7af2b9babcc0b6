/*
 * Stores issue pages in a local SQLite database through a single, lazily built open helper. insert
 * writes a batch of pages inside one transaction, keyed by the owning library item's id and the
 * page number. getPages reads one item's rows back, sorted by page number. Both go through
 * getDatabase, which builds a new helper whenever the application instance changes, so callers
 * share one writable connection per application instance.
 */
package com.evsanor.pressreader.android.core.layout.trx;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evsanor.pressreader.android.GApp;
import com.evsanor.pressreader.android.core.layout.Page;
import com.evsanor.pressreader.android.core.mylibrary.MyLibraryItem;

import java.util.List;

/**
 * The pages of the library's issues, in the app's own database, keyed by the library item's id.
 */
public class PageDbAdapter {

    /**
     * Table name shared by the create statement, the query and the inserts.
     */
    private static final String TABLE = "pages";

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // Database file name and schema version 1; onCreate builds the table the first time
            // the file is opened.
            super(context, "pages.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite key (item_id, page_number) makes page numbers unique within an item;
            // insert relies on this so that CONFLICT_REPLACE overwrites a page instead of adding a
            // second row.
            db.execSQL("CREATE TABLE " + TABLE + " (item_id TEXT NOT NULL, page_number INTEGER NOT NULL, page_name TEXT,"
                    + " section_name TEXT, width INTEGER, height INTEGER, zoom_scales TEXT, PRIMARY KEY (item_id, page_number))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Built by getDatabase and read only under its class lock.
     */
    private static Helper sHelper;
    private static Context sHelperContext;

    /**
     * One helper for each application instance.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        // Compares references, so a different application object gets a fresh helper bound to it.
        if (sHelperContext != GApp.sInstance) {
            sHelperContext = GApp.sInstance;
            sHelper = new Helper(sHelperContext);
        }
        // Opens or creates the file, running onCreate on first creation.
        return sHelper.getWritableDatabase();
    }

    /**
     * The item's pages in number order.
     */
    public static Cursor getPages(MyLibraryItem item) {
        // Returns every column; the caller owns the cursor and must close it. Stored pages 3, 1, 2
        // come back as 1, 2, 3.
        return getDatabase().query(TABLE, null, "item_id = ?", new String[]{item.getId()}, null, null, "page_number");
    }

    /**
     * Stores the pages, each under its issue's library item, replacing a stored page of the same
     * number.
     */
    public static void insert(List<Page> pages) {
        SQLiteDatabase db = getDatabase();
        // One transaction for the whole batch, so an exception in the loop rolls back every page
        // written before it.
        db.beginTransaction();
        try {
            for (Page page : pages) {
                ContentValues values = new ContentValues();
                // The key comes from each page's own issue, so one call can store pages of several
                // issues.
                values.put("item_id", page.getIssue().getMyLibraryItem().getId());
                values.put("page_number", page.getNumber());
                values.put("page_name", page.getName());
                values.put("section_name", page.getSection());
                values.put("width", page.getRect().width);
                values.put("height", page.getRect().height);
                values.put("zoom_scales", page.getZoomScalesString());
                // Storing page 5 of an item twice leaves one row holding the later values.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            // Runs even on an exception and commits only if setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }
}
