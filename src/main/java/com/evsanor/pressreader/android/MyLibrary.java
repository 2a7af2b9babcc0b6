/*
 * Declares an activity that adds nothing to BaseActivity beyond its type.
 */
package com.evsanor.pressreader.android;

public class MyLibrary extends BaseActivity {
}
