package com.evsanor.pressreader.android.core.catalog;

public class NewspaperFilter {

    public enum Mode {
        All, Downloaded
    }

    private final Mode mMode;

    public NewspaperFilter(Mode mode) {
        mMode = mode;
    }

    /**
     * Downloads are not part of this app, so no newspaper counts as downloaded.
     */
    public boolean accept(Newspaper newspaper) {
        return mMode == Mode.All;
    }
}
