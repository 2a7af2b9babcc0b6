package com.evsanor.pressreader.android.core.layout;

/**
 * A region removed from a page.
 */
public class Expunge {
}
