/*
 * Models one page of an issue layout: its number, name, section, size and zoom scales, plus the
 * articles, links and media regions on it, with geometry helpers that find the article under a
 * point and choose a scroll position. Pages come from three sources: the local page table through
 * loadFromDb, the license XML through LoaderFromLicenseXml (which also writes them to that table),
 * and the layout XML or JSON through Loader, which attaches articles, links and media. Navigation
 * and left/right placement depend on the issue's right-to-left flag and treat mNumber as the
 * 1-based position in the issue's page list.
 */
package com.evsanor.pressreader.android.core.layout;

import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.Rect;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.StartElementListener;
import android.view.View;

import com.evsanor.pressreader.android.core.DataStorageHelper;
import com.evsanor.pressreader.android.core.NDWrapper;
import com.evsanor.pressreader.android.core.layout.trx.PageDbAdapter;
import com.evsanor.pressreader.android.core.mylibrary.MyLibraryItem;
import com.evsanor.pressreader.android.core.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.xml.sax.Attributes;

public class Page {

	private Issue mIssue;
	private int mNumber;
	private String mName;
	private String mSection;
	private LayoutRect mRect;
	/**
	 * Every loader parses these from a comma-separated list, and getZoomScalesString writes the
	 * same format back.
	 */
	private int[] mZoomScales;

	private List<Link> mLinks;
	private List<Article> mArticles;
	public ArrayList<Expunge> mExpunges;
	private List<MediaContent> mMediaContent;

	public Issue getIssue() {
		return mIssue;
	}

	public int getNumber() {
		return mNumber;
	}

	public String getName() {
		return mName;
	}

	public String getSection() {
		return mSection;
	}

	public LayoutRect getRect() {
		return mRect;
	}

	public int[] getZoomScales() {
		return mZoomScales;
	}

	/**
	 * Joins the scales with commas and no spaces, so {1, 2, 4} gives "1,2,4" and an empty array
	 * gives an empty string; requires mZoomScales to be set.
	 */
	public String getZoomScalesString() {
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		for (int zoomScale : mZoomScales) {
			if (first) first = false;
			else sb.append(',');
			sb.append(zoomScale);
		}
		return sb.toString();
	}

	public List<Link> getLinks() {
		return mLinks;
	}

	public List<Article> getArticles() {
		return mArticles;
	}

	public List<MediaContent> getMediaContent() {
		return mMediaContent;
	}

	public void setMediaContent(List<MediaContent> mediaContent) {
		mMediaContent = mediaContent;
	}

	/**
	 * Page numbers are 1-based and the issue list is 0-based, so index mNumber is the page after
	 * this one and mNumber - 2 the page before it. In right-to-left issues "next" moves toward
	 * lower numbers. Page 5 of a left-to-right issue returns list item 5, which is page 6.
	 */
	public Page getNextPage() {
		int index = mNumber;
		if (mIssue.isRightToLeft()) {
			index -= 2;
		}
		return getPage(index);
	}

	/**
	 * Returns null instead of throwing when the index falls outside the list, which is how the
	 * first and last pages report having no neighbour.
	 */
	private Page getPage(int index) {
		return (index >= 0 && index < mIssue.getPages().size()) ? mIssue.getPages().get(index) : null;
	}

	/**
	 * Mirrors getNextPage: for left-to-right issues page 5 reads list item 3, which is page 4.
	 */
	public Page getPrevPage() {
		int index = mNumber;
		if (!mIssue.isRightToLeft()) {
			index -= 2;
		}
		return getPage(index);
	}

	/**
	 * In right-to-left issues reading starts from the highest number, so the first page is the one
	 * whose number equals the list size.
	 */
	public boolean isFirstPage() {
		if (mIssue.isRightToLeft()) {
			return mNumber == mIssue.getPages().size();
		} else {
			return mNumber == 1;
		}
	}

	/**
	 * Checks for the final spread, not only the final page: with an odd count in left-to-right
	 * order both of the last two numbers qualify, so in a 7-page issue pages 6 and 7 return true.
	 * Right-to-left issues accept only page 1.
	 */
	public boolean isLastPages() {
		if (mIssue.getPages().size() % 2 == 0.0f) {  //Even
			if (mIssue.isRightToLeft()) {
				return mNumber == 1;
			} else {
				return mNumber == mIssue.getPages().size();
			}
		} else {
			if (mIssue.isRightToLeft()) {
				return mNumber == 1;
			} else {
				return mNumber == mIssue.getPages().size() || mNumber + 1 == mIssue.getPages().size();
			}
		}
	}
	public boolean isLastPage() {

		if (mIssue.isRightToLeft()) {
			return mNumber == 1;
		} else {
			return mNumber == mIssue.getPages().size();
		}
	}

	public boolean isLeftPage() {
		return !isRightPage();
	}

	/**
	 * Left-to-right issues put odd numbers on the right (page 1 included), and right-to-left
	 * issues put even numbers there. Page 3 is a right page in the first case and a left page in
	 * the second.
	 */
	public boolean isRightPage() {
		if (!mIssue.isRightToLeft()) {
			return mNumber == 1 || mNumber % 2 != 0;
		} else {
			return !(mNumber == 1 || mNumber % 2 != 0);

		}
	}

	/**
	 * Stores this page as the reading position of the issue's library item.
	 */
	public void setAsCurrent() {
		mIssue.getMyLibraryItem().setCurrentPageNumber(mNumber);
	}

	/**
	 * Returns null when there is no issue or no cursor, and an empty list when the table has no
	 * rows. Width and height become a rect string anchored at 0,0. A malformed zoom_scales value
	 * throws NumberFormatException after the finally block closes the cursor.
	 */
	public static List<Page> loadFromDb(Issue issue) {
		List<Page> pages = null;
		if (issue != null) {
			Cursor cursor = PageDbAdapter.getPages(issue.getMyLibraryItem());
			if (cursor != null) {
				pages = new ArrayList<Page>();
				try {
					int pageNumberIdx = cursor.getColumnIndex("page_number");
					int pageNameIdx = cursor.getColumnIndex("page_name");
					int sectionIdx = cursor.getColumnIndex("section_name");
					int pageWidthIdx = cursor.getColumnIndex("width");
					int pageHeightIdx = cursor.getColumnIndex("height");
					int zoomScalesIdx = cursor.getColumnIndex("zoom_scales");
					while (cursor.moveToNext()) {
						Page page = new Page();
						page.mIssue = issue;
						page.mNumber = cursor.getInt(pageNumberIdx);
						page.mName = cursor.getString(pageNameIdx);
						page.mSection = cursor.getString(sectionIdx);
						page.mRect = LayoutRect.create("0 0 " + cursor.getInt(pageWidthIdx) + " " + cursor.getInt(pageHeightIdx));
						String[] zoomScales = cursor.getString(zoomScalesIdx).split(",");
						page.mZoomScales = new int[zoomScales.length];
						for (int i = 0; i < zoomScales.length; i++) {
							page.mZoomScales[i] = Integer.parseInt(zoomScales[i]);
						}
						pages.add(page);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return pages;
	}

	/**
	 * Reads only the first row's width and height, because the loop breaks after one pass; the
	 * result is null when there are no rows.
	 */
	public static LayoutRect getFirstPageRect(MyLibraryItem item) {
		LayoutRect rect = null;
		if (item != null) {
			Cursor cursor = PageDbAdapter.getPages(item);
			if (cursor != null) {
				try {
					int pageWidthIdx = cursor.getColumnIndex("width");
					int pageHeightIdx = cursor.getColumnIndex("height");
					while (cursor.moveToNext()) {
						rect = LayoutRect.create("0 0 " + cursor.getInt(pageWidthIdx) + " " + cursor.getInt(pageHeightIdx));
						break;
					}
				} finally {
					cursor.close();
				}
			}
		}
		return rect;
	}

	/**
	 * Clears the previous list before replacing it, so anyone still holding the old list sees it
	 * empty; requires mArticles to be non-null.
	 */
	public void setArticles(List<Article> listFiltered) {
		mArticles.clear();
		mArticles = listFiltered;
	}

	public void setIssue(Issue mIssue) {
		this.mIssue = mIssue;
	}

	public void setNumber(int mNumber) {
		this.mNumber = mNumber;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public void setSection(String mSection) {
		this.mSection = mSection;
	}

	public void setRect(LayoutRect mRect) {
		this.mRect = mRect;
	}

	public void setZoomScales(int[] mZoomScales) {
		this.mZoomScales = mZoomScales;
	}

	/**
	 * Collects Page elements from the license XML through android.sax listeners and, when the
	 * enclosing element closes, stores everything parsed in the page table. Listeners must be
	 * registered before parsing starts, so all setup happens in the constructor.
	 */
	public static class LoaderFromLicenseXml {

		private List<Page> mPages;

		public LoaderFromLicenseXml(final Issue issue, final String namespace, Element pages) {
			Element page;
			pages.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// Skips the insert when no Page child was seen, because mPages is created only
					// on the first one.
					if (mPages != null) {
						PageDbAdapter.insert(mPages);
					}
				}
			});
			page = pages.getChild(namespace, "Page");
			page.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					if (mPages == null) {
						mPages = new ArrayList<Page>();
					}
					Page newPage = new Page();
					newPage.mIssue = issue;
					newPage.mNumber = Integer.parseInt(attributes.getValue("PageNumber"));
					newPage.mName = attributes.getValue("PageName");
					newPage.mSection = attributes.getValue("Section");
					// W and H form the same "0 0 w h" rect string that loadFromDb builds from the
					// width and height columns.
					newPage.mRect = LayoutRect.create("0 0 " + attributes.getValue("W") + " " + attributes.getValue("H"));

					String[] zoomScales = attributes.getValue("ZoomScales").split(",");
					newPage.mZoomScales = new int[zoomScales.length];
					for (int i = 0; i < zoomScales.length; i++) {
						newPage.mZoomScales[i] = Integer.parseInt(zoomScales[i]);
					}
					mPages.add(newPage);
				}
			});
		}

		public int getCount() {
			return mPages == null ? 0 : mPages.size();
		}

		public List<Page> getPages() {
			return mPages;
		}
	}

	/**
	 * Builds pages from a layout document, either through android.sax listeners on a page element
	 * or from a single JSON object, and gathers the media content of all pages into one list.
	 */
	public static class Loader {

		private List<Page> mPages = null;
		private List<MediaContent> mMediaContentList = null;
		private Page page;

		public Loader(final Issue issue, Element page, final boolean mediaRegionsLoaded) {

			// Child loaders are attached before parsing, so they fill up while the page element is
			// open and are emptied in the end listener.
			final Link.Loader links = new Link.Loader(page.getChild("link"));
			// Held in a wrapper because the listeners need a final reference, while the loader
			// itself is assigned afterwards and may stay null.
			final NDWrapper<MediaContent.Loader> mediaRegions = new NDWrapper<MediaContent.Loader>();

			if (!mediaRegionsLoaded) {
				try {
					// If the mediaRegions child cannot be set up, the error is printed and the
					// wrapper stays null, which turns off media handling for every page without
					// stopping the parse.
					mediaRegions.value = new MediaContent.Loader(issue.getLayoutFile(), page.getChild("mediaRegions").getChild("mediaRegion"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			final Article.Loader articles = new Article.Loader(issue, page.getChild("article"));
			page.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					Loader.this.page = new Page();
					Loader.this.page.mIssue = issue;
					Loader.this.page.mNumber = Integer.parseInt(attributes.getValue("number"));
					Loader.this.page.mName = attributes.getValue("name");
					Loader.this.page.mSection = attributes.getValue("section");
					Loader.this.page.mRect = LayoutRect.create(attributes.getValue("rect"));

					String[] zoomScales = attributes.getValue("zoom_scales").split(",");
					Loader.this.page.mZoomScales = new int[zoomScales.length];
					for (int i = 0; i < zoomScales.length; i++) {
						Loader.this.page.mZoomScales[i] = Integer.parseInt(zoomScales[i]);
					}

					// The article loader needs the current page before its own elements are
					// parsed, so it receives the page at page start.
					articles.setPage(Loader.this.page);
				}
			});
			page.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					Loader.this.page.mLinks = links.getLinks();
					// Each child loader is reset after its result is taken, so the next page
					// element starts from empty lists and does not inherit this page's links,
					// media or articles.
					links.reset();

					if (!mediaRegionsLoaded && mediaRegions.value != null && mediaRegions.value.hasContent()) {
						Loader.this.page.mMediaContent = mediaRegions.value.getContent();

						if (mMediaContentList == null) {
							mMediaContentList = new LinkedList<MediaContent>();
						}

						// Each media item gets its page number and is also added to the cross-page
						// list returned by getMediaContent; that list is created only once some
						// page has media.
						for (MediaContent mediaContent : mediaRegions.value.getContent()) {
							mediaContent.setPageNumber(Loader.this.page.getNumber());
							mMediaContentList.add(mediaContent);
						}

						mediaRegions.value.reset();
					}

					Loader.this.page.mArticles = articles.getArticles();
					articles.reset();
					if (mPages == null) {
						mPages = new ArrayList<Page>();
					}
					mPages.add(Loader.this.page);
				}
			});
		}

		/**
		 * Builds exactly one page from JSON. A missing PageNumber gives 0 and a missing
		 * SectionName gives an empty string, while name, rect and zoom scales stay null, so
		 * getZoomScalesString and getRect cannot be used on these pages.
		 */
		public Loader(JSONObject page, Issue issue) {
			this.page = new Page();
			this.page.mIssue = issue;
			this.page.mNumber = page.optInt("PageNumber");
			this.page.mSection = page.optString("SectionName");

			final Article.Loader articles = new Article.Loader(page, issue, this.page);
			articles.setPage(this.page);
			this.page.mArticles = articles.getArticles();

			if (mPages == null) {
				mPages = new ArrayList<Page>();
			}

			mPages.add(this.page);
		}

		/**
		 * Drops only the page list; the collected media list is kept.
		 */
		public void reset() {
			mPages = null;
		}

		public List<Page> getPages() {
			return mPages;
		}

		public List<MediaContent> getMediaContent() {
			return mMediaContentList;
		}
	}

	/**
	 * A run of pages: StartPage is fixed, and EndPage starts at the same page but can be
	 * reassigned by callers.
	 */
	public static class Section {

		public final Page StartPage;
		public Page EndPage;

		public Section(Page page) {
			StartPage = page;
			EndPage = page;
		}
	}

	public List<Expunge> getExpunges() {
		return mExpunges;
	}

	/**
	 * Returns the first article, in list order, that has a rect containing the point after
	 * truncating it to whole units, or null when none does. Overlapping articles resolve to the
	 * earlier one.
	 */
	public Article getArticle(float x, float y) {
		if (getArticles() != null) {
			for (Article article : getArticles()) {
				List<LayoutRect> articleRects = article.getRects();
				if (articleRects != null && !articleRects.isEmpty()) {
					for (LayoutRect rect : articleRects) {
						if (rect.contains((int)x, (int)y)) {
							return article;
						}
					}
				}
			}
		}

		return null;
	}

	public PointF moveToArticle(PointF pageLocation) {
		return moveToArticle(null, pageLocation);
	}

	/**
	 * Returns a point that places the article's title near the top-left corner of the view, or the
	 * top-right in right-to-left issues, with a small margin. Without a usable article or title
	 * rects it returns pageLocation unchanged; when an article is found, pageLocation must be
	 * non-null.
	 */
	public PointF moveToArticle(Article article, PointF pageLocation) {

		if (article == null && pageLocation != null) {
			article = getArticle(pageLocation.x, pageLocation.y);
		}
		if (article != null && article.getTitle() != null && article.getTitle().getRects() != null && !article.getTitle().getRects().isEmpty()) {
			PointF regionPos = new PointF();
			Rect articleRect = article.getTitle().getRects().get(0).getRect();

			// The box grows from the first title rect over all title and body rects, taking the
			// smallest top and the outermost edge on the reading side.
			List<LayoutRect> rects = new ArrayList<LayoutRect>(article.getTitle().getRects());
			if (article.getRects() != null) {
				rects.addAll(article.getRects());
			}

			Rect articleContentRect = article.getRectArea(article.getRects());
			Rect titleRect = article.getRectArea(article.getTitle().getRects());
			// When the title's bounding box reaches down to or below the top of the body, only the
			// body area is used and nothing is merged into it.
			if (articleContentRect != null && titleRect != null && titleRect.bottom >= articleContentRect.top) {
				articleRect = articleContentRect;
				rects.clear();
			}
			for (LayoutRect layoutRect : rects) {
				Rect rect = layoutRect.getRect();

				articleRect.top = Math.min(articleRect.top, rect.top);
				if (getIssue().isRightToLeft()) {
					articleRect.right = Math.max(articleRect.right, rect.right);
				} else {
					articleRect.left = Math.min(articleRect.left, rect.left);
				}
			}

			regionPos.set(pageLocation.x, pageLocation.y);
			if (getIssue().isRightToLeft()) {
				// If at least 70 units remain between the box's right edge and the page width, the
				// point sits 10 past that edge; otherwise it snaps to the page width.
				int leftGap = getRect().width - articleRect.right;
				if (leftGap >= 70) {
					regionPos.x = articleRect.right + 10;
				} else {
					regionPos.x = getRect().width;
				}
			} else {
				// Left-to-right gets a 10 unit margin only when the box is at least 35 from the
				// edge: left 120 gives x 110, and left 20 gives x 0.
				if (articleRect.left >= 35) {
					regionPos.x = articleRect.left - 10;
				} else {
					regionPos.x = 0;
				}
			}
			// The top works the same way with a 30 unit threshold: top 200 gives y 190, and top 25
			// gives y 0.
			if (articleRect.top >= 30) {
				regionPos.y = articleRect.top - 10;
			} else {
				regionPos.y = 0;
			}
			pageLocation = regionPos;
		}

		return pageLocation;
	}

	/**
	 * Considers the rects of every article on the page.
	 */
	public LayoutRect getNearLayout(View view, float scale, float locX, float locY) {
		List<LayoutRect> rects = new ArrayList<LayoutRect>();
		if (getArticles() != null) {
			for (Article article : getArticles()) {
				List<LayoutRect> articleRects = article.getRects();
				if (articleRects != null && !articleRects.isEmpty()) {
					rects.addAll(articleRects);
				}
			}
		}

		return getNearLayout(view, rects, scale, locX, locY);
	}

	/**
	 * Among rects that overlap the viewport starting at locX, locY and spanning the view size
	 * divided by scale, picks the one whose reading-side edge is nearest the viewport's. Returns
	 * null if none overlap.
	 */
	public LayoutRect getNearLayout(View view, List<LayoutRect> rects, float scale, float locX, float locY) {

		LayoutRect rectFound = null;
		float shift;

		for (LayoutRect rect : rects) {

			// only rects intersecting the visible area are considered
			if (!((rect.y + rect.height < locY) || (rect.y > locY + view.getHeight() / scale) || (rect.x + rect.width < locX) || (rect.x >= locX + view.getWidth() / scale))) {

				if (rectFound == null) {
					rectFound = rect;
				} else {
					float delta, foundDelta;
					// Right-to-left compares right edges against the viewport's right edge, while
					// left-to-right compares left edges against locX. With locX 100, rects at x 90
					// and 130 give deltas 10 and 30, so the first wins; ties keep the earlier
					// rect.
					if (getIssue().isRightToLeft()) {
						shift = view.getWidth() / scale;
						delta = Math.abs(rect.x + rect.width - locX - shift);
						foundDelta = Math.abs(rectFound.x + rectFound.width - locX - shift);
					} else {
						delta = Math.abs(rect.x - locX);
						foundDelta = Math.abs(rectFound.x - locX);
					}

					if (delta < foundDelta) {
						rectFound = rect;
					}
				}
			}
		}
		return rectFound;
	}

	/**
	 * Two pages match when this page has a non-empty section equal to the other's, or when both
	 * have the same number; selectedPage must be non-null.
	 */
	public boolean isSameSection(Page selectedPage) {
		return (((getSection() != null && getSection().length() != 0) && getSection().equals(selectedPage.getSection())) || getNumber() == selectedPage.getNumber());
	}

	public File getIndexFile() {
		File indexUnpackDirectory = getIndexUnpackDirectory();
		// Named "<issue id>_p<page number>.words.xml"; Locale.US keeps the digits ASCII whatever
		// the device locale.
		return new File(indexUnpackDirectory, String.format(Locale.US, "%s_p%s.words.xml", getIssue().getId(), getNumber()));
	}

	public static File getIndexUnpackDirectory() {
		return DataStorageHelper.getCacheDir("temp/index_word_highlight");
	}

	/**
	 * Deletes the shared directory, which removes the index files of every page and issue at once.
	 */
	public static void clearIndex() {
		FileUtil.deleteDirectory(getIndexUnpackDirectory());
	}

	/**
	 * True when the page has at least one article.
	 */
	public boolean containsSmartInfo() {
		List<Article> articleList = getArticles();
		return articleList != null && !articleList.isEmpty();
	}
}
