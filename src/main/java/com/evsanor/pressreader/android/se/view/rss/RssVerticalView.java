/*
 * List that fetches an RSS document once, the first time it is attached while visible and has no
 * adapter, and shows one row per feed item. Parsing runs on a worker thread with android.sax
 * listeners: the start of an item appends a new Item, and the item's title, link and enclosure
 * fill in the last Item appended. The finished list is posted back to the UI thread as the
 * adapter. Each row stacks the item's image, loaded through the ImageLoaderManager from
 * setImageLoaderManager, above its title. A tap opens the item's link in the app's web viewer.
 */
package com.evsanor.pressreader.android.se.view.rss;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsanor.pressreader.android.core.graphics.ImageLoaderManager;
import com.evsanor.pressreader.android.se.AppConfigurationSE;
import com.evsanor.pressreader.android.se.GApp;

import org.xml.sax.Attributes;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A column listing the items of the RSS feed at the configured RSS URL: each item's image (its
 * enclosure) above its title. A tap opens the item's link.
 */
public class RssVerticalView extends ListView {

    /**
     * Set from outside; getView uses it for every item with an image, so it must be set before
     * rows with images are drawn.
     */
    private ImageLoaderManager mImageLoaderManager;

    /**
     * One feed item; a field stays null when its element is missing.
     */
    public static class Item {
        public String title;
        public String link;
        public String image;

        @Override
        public String toString() {
            return title;
        }
    }

    public RssVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the ItemAdapter's list.
                Item item = (Item) getAdapter().getItem(position);
                getContext().startActivity(GApp.sInstance.getPageController().getWebViewer(item.link));
            }
        });
    }

    public void setImageLoaderManager(ImageLoaderManager imageLoaderManager) {
        mImageLoaderManager = imageLoaderManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached while hidden doesn't load, and one that already has an adapter doesn't
        // load again.
        if (getVisibility() == VISIBLE && getAdapter() == null) {
            // The cast requires the flavor's AppConfigurationSE configuration.
            load(((AppConfigurationSE) GApp.sInstance.getAppConfiguration()).getRssUrl());
        }
    }

    private void load(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled only by parser callbacks on this thread, then handed to the UI thread
                // through post.
                final List<Item> items = new ArrayList<>();
                // Only items on the path rss/channel/item are read.
                RootElement root = new RootElement("rss");
                Element item = root.getChild("channel").getChild("item");
                item.setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // Every item start appends, so the child listeners always write to the
                        // item currently being parsed.
                        items.add(new Item());
                    }
                });
                item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        items.get(items.size() - 1).title = body;
                    }
                });
                item.getChild("link").setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        items.get(items.size() - 1).link = body;
                    }
                });
                item.getChild("enclosure").setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // Taken from the enclosure's url attribute; if an item has two enclosures,
                        // the second one's URL is kept.
                        items.get(items.size() - 1).image = attributes.getValue("url");
                    }
                });
                try {
                    // A failure partway through keeps the items parsed so far; a failed open
                    // leaves the list empty.
                    Xml.parse(new URL(url).openStream(), Xml.Encoding.UTF_8, root.getContentHandler());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted even after a failure, so the view gets an adapter, possibly empty, and
                // won't load again on re-attach.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setAdapter(new ItemAdapter(items));
                    }
                });
            }
        }).start();
    }

    private class ItemAdapter extends ArrayAdapter<Item> {

        ItemAdapter(List<Item> items) {
            // Resource id 0 because getView builds its rows itself.
            super(RssVerticalView.this.getContext(), 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is one built below: the image is child 0 and the title is child 1.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                row.addView(image);
                row.addView(new TextView(getContext()));
            }
            Item item = getItem(position);
            ImageView image = (ImageView) row.getChildAt(0);
            // Clears the recycled row's old picture so it isn't shown while the new one loads.
            image.setImageDrawable(null);
            // Rows without an enclosure hide the image entirely.
            image.setVisibility(item.image == null ? GONE : VISIBLE);
            if (item.image != null) {
                // The image is requested at the list's current width.
                mImageLoaderManager.loadGalleryItem(image, item.image, getWidth());
            }
            ((TextView) row.getChildAt(1)).setText(item.title);
            return row;
        }
    }
}
