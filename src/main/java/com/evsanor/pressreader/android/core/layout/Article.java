/*
 * Models a page's articles as lists of layout rects, one list for the body and one for the title,
 * and builds them with a Loader from either of two sources. The XML constructor wires android.sax
 * listeners: each article start appends a new Article, and each title or rect text goes into the
 * most recent one. The JSON constructor walks the array at once. The loader's list keeps
 * collecting across pages until reset, and setPage decides which page new articles point to.
 */
package com.evsanor.pressreader.android.core.layout;

import android.graphics.Rect;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * An article of a page: the rects of its text and of its title.
 */
public class Article {

    private Page mPage;
    private final List<LayoutRect> mRects = new ArrayList<>();
    private final Title mTitle = new Title();

    public static class Title {

        private final List<LayoutRect> mRects = new ArrayList<>();

        public List<LayoutRect> getRects() {
            return mRects;
        }
    }

    public Page getPage() {
        return mPage;
    }

    public List<LayoutRect> getRects() {
        return mRects;
    }

    public Title getTitle() {
        return mTitle;
    }

    /**
     * The bounding rectangle of the rects, or null when there are none.
     */
    public Rect getRectArea(List<LayoutRect> rects) {
        // Starts from the first rect and grows it by union. This works because getRect returns a
        // new Rect on each call, so the union never changes a LayoutRect. For example, 0 0 10 10
        // and 5 5 10 10 give left 0, top 0, right 15 and bottom 15.
        Rect area = null;
        if (rects != null) {
            for (LayoutRect rect : rects) {
                if (area == null) {
                    area = rect.getRect();
                } else {
                    area.union(rect.getRect());
                }
            }
        }
        return area;
    }

    /**
     * Reads a page's articles, from the layout XML (&lt;article&gt; holding &lt;title&gt;x y w
     * h&lt;/title&gt; and &lt;rect&gt;x y w h&lt;/rect&gt; elements) or from a page's JSON ("Articles":
     * [{"TitleRects": ["x y w h"], "Rects": ["x y w h"]}]).
     */
    public static class Loader {

        private List<Article> mArticles;
        private Page mPage;

        public Loader(Issue issue, Element article) {
            article.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    add();
                }
            });
            article.getChild("title").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    // The last method needs at least one article added since the last reset, and
                    // the article start listener provides it.
                    last().mTitle.mRects.add(LayoutRect.create(body));
                }
            });
            article.getChild("rect").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    last().mRects.add(LayoutRect.create(body));
                }
            });
        }

        public Loader(JSONObject page, Issue issue, Page articlesPage) {
            // Unlike the XML path, the page is known here, so each article gets it as it is added.
            mPage = articlesPage;
            JSONArray articles = page.optJSONArray("Articles");
            // A page without "Articles" yields no articles, and getArticles stays null.
            for (int i = 0; articles != null && i < articles.length(); i++) {
                JSONObject json = articles.optJSONObject(i);
                Article article = add();
                readRects(json.optJSONArray("TitleRects"), article.mTitle.mRects);
                readRects(json.optJSONArray("Rects"), article.mRects);
            }
        }

        private static void readRects(JSONArray values, List<LayoutRect> rects) {
            for (int i = 0; values != null && i < values.length(); i++) {
                rects.add(LayoutRect.create(values.optString(i)));
            }
        }

        private Article add() {
            Article article = new Article();
            // Takes whatever page setPage last gave. In the XML constructor it stays null until
            // setPage is called.
            article.mPage = mPage;
            if (mArticles == null) {
                mArticles = new ArrayList<>();
            }
            mArticles.add(article);
            return article;
        }

        private Article last() {
            return mArticles.get(mArticles.size() - 1);
        }

        /**
         * The page that the articles read next belong to.
         */
        public void setPage(Page page) {
            mPage = page;
        }

        public List<Article> getArticles() {
            return mArticles;
        }

        public void reset() {
            mArticles = null;
        }
    }
}
