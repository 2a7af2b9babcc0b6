/*
 * Checks pages of the layout model under Robolectric. It covers loading them from layout XML, from
 * a JSON object, and from license XML read back through loadFromDb. It then checks their
 * navigation flags in both reading directions, article hit testing, the scroll stop for an
 * article, section comparison and index file paths. The issue() and page() helpers build an Issue
 * whose pages are 800 x 1200, and each test queries those pages directly. Rectangles are written
 * as x, y, width, height, as the union in the layout XML test shows.
 */
package com.evsanor.pressreader.android.core.layout;

import android.graphics.PointF;
import android.sax.RootElement;
import android.util.Xml;
import android.view.View;

import com.evsanor.pressreader.android.GApp;
import com.evsanor.pressreader.android.core.mylibrary.MyLibraryItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * The first page holds one link and one article with a title and two text rects. The second
     * holds one article and no link, so the test can see how an absent link list is reported.
     */
    private static final String LAYOUT = "<pages>"
            + "<page number='1' name='A1' section='News' rect='0 0 800 1200' zoom_scales='100,200'>"
            + "<link rect='10 10 50 20' url='http://news.example/a'/>"
            + "<article><title>20 100 300 40</title><rect>20 150 300 400</rect><rect>340 150 300 400</rect></article>"
            + "</page>"
            + "<page number='2' name='A2' section='Sport' rect='0 0 800 1100' zoom_scales='100'>"
            + "<article><rect>400 50 300 300</rect></article>"
            + "</page></pages>";

    /**
     * Builds an issue whose pages are numbered 1 to pageCount, each linked back to the issue and
     * sized 800 x 1200. With 0 it gives the empty issue that the loaders are handed.
     */
    private static Issue issue(int pageCount, boolean rightToLeft) {
        Issue issue = new Issue("issue1", rightToLeft, null, new MyLibraryItem("item1"));
        for (int number = 1; number <= pageCount; number++) {
            Page page = new Page();
            page.setIssue(issue);
            page.setNumber(number);
            page.setRect(LayoutRect.create("0 0 800 1200"));
            issue.getPages().add(page);
        }
        return issue;
    }

    /**
     * A page 1 of 800 x 1200 holding the articles, each "title rect|rect|rect..." ("" for no title).
     */
    private static Page page(boolean rightToLeft, String... articles) throws Exception {
        Issue issue = issue(0, rightToLeft);
        StringBuilder json = new StringBuilder("{'PageNumber': 1, 'Articles': [");
        for (String article : articles) {
            // The first article follows the opening bracket, so only later ones, which follow the
            // previous closing brace, get a comma before them.
            json.append(json.charAt(json.length() - 1) == '}' ? ", " : "");
            // Splitting "|x" yields an empty first part and then x, so a missing title still
            // leaves the text rects at index 1 onward.
            String[] rects = article.split("\\|");
            // An empty title gives an empty TitleRects array rather than an array holding one
            // empty string.
            json.append("{'TitleRects': [").append(rects[0].isEmpty() ? "" : "'" + rects[0] + "'").append("], 'Rects': [");
            for (int i = 1; i < rects.length; i++) {
                json.append(i > 1 ? ", '" : "'").append(rects[i]).append("'");
            }
            json.append("]}");
        }
        // The JSON carries no page rectangle, so the 800 x 1200 one is set after loading, and the
        // page is then added to the issue just as issue() adds its pages.
        Page page = new Page.Loader(new JSONObject(json.append("]}").toString()), issue).getPages().get(0);
        page.setRect(LayoutRect.create("0 0 800 1200"));
        issue.getPages().add(page);
        return page;
    }

    @Test
    public void layoutXmlLoadsPagesWithLinksAndArticles() throws Exception {
        Issue issue = issue(0, false);
        RootElement root = new RootElement("pages");
        // The loader hooks onto each page element below the root, and the parse on the next line
        // drives it, so getPages() is only read after parsing.
        Page.Loader loader = new Page.Loader(issue, root.getChild("page"), true);
        Xml.parse(LAYOUT, root.getContentHandler());

        List<Page> pages = loader.getPages();
        assertEquals(2, pages.size());
        Page first = pages.get(0);
        assertEquals("1 A1 News 0 0 800 1200 100,200", first.getNumber() + " " + first.getName() + " " + first.getSection() + " "
                + first.getRect().serialize() + " " + first.getZoomScalesString());
        assertEquals("http://news.example/a", first.getLinks().get(0).getUrl());
        assertEquals("10 10 50 20", first.getLinks().get(0).getRect().serialize());
        Article article = first.getArticles().get(0);
        assertSame(first, article.getPage());
        assertEquals("20 100 300 40", article.getTitle().getRects().get(0).serialize());
        assertEquals(2, article.getRects().size());
        // The text rects 20 150 300 400 and 340 150 300 400 span x 20 to 640 and y 150 to 550, so
        // their covering area is Rect(20, 150, 640, 550).
        assertEquals(new android.graphics.Rect(20, 150, 640, 550), article.getRectArea(article.getRects()));

        Page second = pages.get(1);
        // A page without link elements reports null here, not an empty list.
        assertNull(second.getLinks());
        assertSame(second, second.getArticles().get(0).getPage());
        // The second page counts as holding smart info since it has an article, while the page
        // loaded from an empty JSON object below does not.
        assertTrue(second.containsSmartInfo());
    }

    @Test
    public void jsonLoadsOnePage() throws Exception {
        Issue issue = issue(0, false);
        // One JSON object yields one page: PageNumber and SectionName become its number and
        // section, and the rect strings keep their order.
        Page.Loader loader = new Page.Loader(new JSONObject("{'PageNumber': 3, 'SectionName': 'News', 'Articles': "
                + "[{'TitleRects': ['1 2 3 4'], 'Rects': ['5 6 7 8', '9 10 11 12']}]}"), issue);
        Page page = loader.getPages().get(0);
        assertEquals(1, loader.getPages().size());
        assertEquals("3 News", page.getNumber() + " " + page.getSection());
        Article article = page.getArticles().get(0);
        assertSame(page, article.getPage());
        assertEquals("1 2 3 4", article.getTitle().getRects().get(0).serialize());
        assertEquals("9 10 11 12", article.getRects().get(1).serialize());
        assertFalse(new Page.Loader(new JSONObject("{}"), issue).getPages().get(0).containsSmartInfo());
    }

    @Test
    public void licenseXmlIsStoredAndReadBack() throws Exception {
        Issue issue = issue(0, false);
        RootElement root = new RootElement("Pages");
        Page.LoaderFromLicenseXml loader = new Page.LoaderFromLicenseXml(issue, "", root);
        // The pages arrive as 2 then 1.
        Xml.parse("<Pages><Page PageNumber='2' PageName='B' Section='Sport' W='700' H='1000' ZoomScales='100'/>"
                + "<Page PageNumber='1' PageName='A' Section='News' W='800' H='1200' ZoomScales='100,150'/></Pages>", root.getContentHandler());
        assertEquals(2, loader.getCount());

        List<Page> pages = Page.loadFromDb(issue);
        assertEquals(2, pages.size());
        // Although page 1 arrived second, loadFromDb returns it first, and its W and H become the
        // rect 0 0 800 1200.
        Page first = pages.get(0);
        assertEquals("1 A News 0 0 800 1200 100,150", first.getNumber() + " " + first.getName() + " " + first.getSection() + " "
                + first.getRect().serialize() + " " + first.getZoomScalesString());
        assertEquals("0 0 800 1200", Page.getFirstPageRect(issue.getMyLibraryItem()).serialize());
        // An issue or library item with no stored pages gives an empty list and a null first-page
        // rect.
        assertTrue(Page.loadFromDb(new Issue("other", false, null, new MyLibraryItem("other"))).isEmpty());
        assertNull(Page.getFirstPageRect(new MyLibraryItem("other")));

        // Making page 2 current records its number on the issue's library item.
        pages.get(1).setAsCurrent();
        assertEquals(2, issue.getMyLibraryItem().getCurrentPageNumber());
    }

    /**
     * Writes each page as its number, a colon, the next page's number and the previous page's
     * number (- for none). Then come F for first, L for last, S for isLastPages, and R or l for a
     * right or left page.
     */
    private static String navigation(Issue issue) {
        StringBuilder out = new StringBuilder();
        for (Page page : issue.getPages()) {
            out.append(page.getNumber()).append(':')
                    .append(page.getNextPage() == null ? "-" : page.getNextPage().getNumber())
                    .append(page.getPrevPage() == null ? "-" : page.getPrevPage().getNumber())
                    .append(page.isFirstPage() ? "F" : "").append(page.isLastPage() ? "L" : "")
                    .append(page.isLastPages() ? "S" : "").append(page.isRightPage() ? "R" : "l").append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void navigationInBothDirections() {
        // Left to right, page 1 is first and odd pages are right pages; with four pages only page
        // 4 has S, but with five both 4 and 5 have it. Right to left the order flips: the highest
        // page is first, next steps down, and page 1 is last and the only page with S. In that
        // direction even pages are right pages.
        assertEquals("1:2-FR 2:31l 3:42R 4:-3LSl", navigation(issue(4, false)));
        assertEquals("1:2-FR 2:31l 3:42R 4:53Sl 5:-4LSR", navigation(issue(5, false)));
        assertEquals("1:-2LSl 2:13R 3:24l 4:3-FR", navigation(issue(4, true)));
        assertEquals("1:-2LSl 2:13R 3:24l 4:35R 5:4-Fl", navigation(issue(5, true)));
    }

    @Test
    public void articleHitTestingAndNearLayout() throws Exception {
        // Article 0 covers 100 to 300 on both axes, and article 1 covers 150 to 350 plus a second
        // box at x 10 to 60, y 500 to 550.
        Page page = page(false, "|100 100 200 200", "|150 150 200 200|10 500 50 50");
        List<Article> articles = page.getArticles();
        // The point 160.5, 160.9 lies in both articles' first boxes, and article 0, the earlier
        // one in the list, is returned.
        assertSame(articles.get(0), page.getArticle(160.5f, 160.9f));
        // Hit testing covers every rect of an article: 20, 520 lies only in article 1's second
        // box.
        assertSame(articles.get(1), page.getArticle(20, 520));
        assertNull(page.getArticle(700, 700));

        View view = new View(GApp.sInstance);
        view.layout(0, 0, 400, 600);
        // With the view sized 400 x 600, 2 at 140, 0 returns article 1's first box, 1 at 0, 0 its
        // second box, and 600, 800 nothing. On a right-to-left page, 1 at 0, 0 returns the first
        // box instead.
        assertEquals("150 150 200 200", page.getNearLayout(view, 2, 140, 0).serialize());
        assertEquals("10 500 50 50", page.getNearLayout(view, 1, 0, 0).serialize());
        assertNull(page.getNearLayout(view, 1, 600, 800));
        Page rightToLeft = page(true, "|100 100 200 200", "|150 150 200 200|10 500 50 50");
        assertEquals("150 150 200 200", rightToLeft.getNearLayout(view, 1, 0, 0).serialize());
    }

    private static String moveTo(boolean rightToLeft, String article) throws Exception {
        Page page = page(rightToLeft, article);
        // Moves to the page's only article from the point 5, 5 and truncates the result to whole
        // numbers.
        PointF position = page.moveToArticle(page.getArticles().get(0), new PointF(5, 5));
        return (int) position.x + " " + (int) position.y;
    }

    @Test
    public void moveToArticleStopsAboveAndBeforeIt() throws Exception {
        // Title rows 100 to 140 stay clear of text starting at 150, so the area starts at x 120, y
        // 100 and the stop sits 10 before and above it: 110, 90.
        assertEquals("110 90", moveTo(false, "120 100 300 40|140 150 300 400"));
        // An area that starts near the page's top left corner gives 0, 0 instead of a point 10
        // before and above it.
        assertEquals("0 0", moveTo(false, "34 29 300 40|140 150 300 400"));
        // a title reaching into the text: only the text's area counts
        assertEquals("130 140", moveTo(false, "20 100 300 100|140 150 300 400"));
        // Right to left, x is 10 past the area's right edge: the title ends at 400 and the text at
        // 600, giving 610.
        assertEquals("610 90", moveTo(true, "100 100 300 40|200 150 400 400"));
        // Text ending at 731 gives the page width 800 rather than 741.
        assertEquals("800 90", moveTo(true, "100 100 300 40|200 150 531 400"));
        // With no title, the starting point 5, 5 comes back unchanged.
        assertEquals("5 5", moveTo(false, "|140 150 300 400"));
        Page page = page(false, "120 100 300 40|140 150 300 400");
        // Without an article argument, a point inside the article moves to that article's stop,
        // and a point on no article is returned as it is.
        assertEquals(new PointF(110, 90), page.moveToArticle(new PointF(200, 200)));
        assertEquals(new PointF(700, 700), page.moveToArticle(new PointF(700, 700)));
    }

    @Test
    public void sectionsAndIndexFiles() {
        Issue issue = issue(3, false);
        List<Page> pages = issue.getPages();
        pages.get(0).setSection("News");
        pages.get(1).setSection("News");
        pages.get(2).setSection("Sport");
        assertTrue(pages.get(0).isSameSection(pages.get(1)));
        assertFalse(pages.get(0).isSameSection(pages.get(2)));
        pages.get(2).setSection(null);
        // A page with no section matches itself but not a page that has one.
        assertTrue(pages.get(2).isSameSection(pages.get(2)));
        assertFalse(pages.get(1).isSameSection(pages.get(2)));

        File index = pages.get(1).getIndexFile();
        // The index file's name is built from the issue id and page number under the cache dir.
        // Getting the file creates its folder, and clearIndex deletes that folder.
        assertEquals(new File(GApp.sInstance.getCacheDir(), "temp/index_word_highlight/issue1_p2.words.xml"), index);
        assertTrue(index.getParentFile().isDirectory());
        Page.clearIndex();
        assertFalse(index.getParentFile().exists());
    }
}
