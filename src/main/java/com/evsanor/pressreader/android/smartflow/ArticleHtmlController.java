/*
 * Holds the Mode enum, whose only value is Profile.
 */
package com.evsanor.pressreader.android.smartflow;

public class ArticleHtmlController {

    public enum Mode {
        Profile
    }
}
