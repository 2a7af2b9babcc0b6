/*
 * Reads a page's link regions from link elements with android.sax, making one Link per start tag
 * from its rect and url attributes. The loader's list keeps growing across pages until reset is
 * called.
 */
package com.evsanor.pressreader.android.core.layout;

import android.sax.Element;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * A link region of a page: &lt;link rect="x y w h" url="..."/&gt;.
 */
public class Link {

    private LayoutRect mRect;
    private String mUrl;

    public LayoutRect getRect() {
        return mRect;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Gathers the link elements of one page until reset.
     */
    public static class Loader {

        private List<Link> mLinks;

        public Loader(Element link) {
            link.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    Link newLink = new Link();
                    // A link element without a rect attribute makes LayoutRect.create throw,
                    // because it calls trim on the null value.
                    newLink.mRect = LayoutRect.create(attributes.getValue("rect"));
                    newLink.mUrl = attributes.getValue("url");
                    if (mLinks == null) {
                        mLinks = new ArrayList<>();
                    }
                    mLinks.add(newLink);
                }
            });
        }

        public List<Link> getLinks() {
            // Null, not empty, when no link has been read since the last reset.
            return mLinks;
        }

        public void reset() {
            mLinks = null;
        }
    }
}
