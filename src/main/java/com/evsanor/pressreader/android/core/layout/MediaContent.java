/*
 * Models a media region on a page (its rectangle, kind, thumbnail and links) and draws a highlight
 * bitmap for it. An item is either rebuilt from a JSON object written by getJsonString, or built
 * by the nested Loader. The Loader hooks SAX listeners onto a caller's element, reads a media
 * entry from a package zip, then a mediaContent entry per panel, then a description XML fetched
 * from MEDIASERVICE. Thumbnails are kept in the app cache directory and downloaded on a miss, all
 * on the calling thread. Loader callbacks share the item being built in mContentItem, so they rely
 * on the parse order.
 */
package com.evsanor.pressreader.android.core.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evsanor.pressreader.android.GApp;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.xml.sax.Attributes;

public class MediaContent {

    /**
     * Stored in JSON by ordinal, so the order of MediaContentType constants is part of the stored
     * format.
     */
    protected MediaContentType mMediaType;
    protected LayoutRect mRect;
    /**
     * Not written to JSON; loadThumbnail rebuilds it after loading.
     */
    protected Bitmap mHighlightBitmap;
    /**
     * Set only by Loader and not written to JSON; names the media entry read at the region's end.
     */
    protected String mMediaObjectId;
    /**
     * Of the form "<id>_<version>.xml/", joined before thumbnail and gallery file names to form
     * media service paths.
     */
    protected String mXmlPrefix;
    /**
     * Null means a built-in icon for the type is drawn instead; spaces are already encoded as %20.
     */
    protected String mThumbnail;
    protected int mPage;
    protected String mVideoUrl;
    /**
     * Null when no gallery files were given; each entry already carries mXmlPrefix.
     */
    protected ArrayList<String> mGalleryLinks;
    protected String mWebViewUrl;

    /**
     * Used by Loader, whose listeners fill the fields directly.
     */
    public MediaContent() {
    }

    /**
     * page_number, layout_rect and media_type must be present, since get returns null for a
     * missing member and the getAs call then fails; the optional strings stay null when absent.
     */
    public MediaContent(JsonObject json) {
        mPage = json.get("page_number").getAsInt();
        mRect = LayoutRect.create(json.get("layout_rect").getAsString());
        // fromOrdinal indexes values(), so a number outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        mMediaType = MediaContentType.fromOrdinal(json.get("media_type").getAsInt());
        mXmlPrefix = getProperty(json, "xml_prefix");
        mThumbnail = getProperty(json, "thumbnail");
        mVideoUrl = getProperty(json, "video_url");
        mWebViewUrl = getProperty(json, "web_view_url");

        // An absent key leaves the list null, matching getJsonString, which omits it when null.
        if (json.has("gallery_links")) {
            mGalleryLinks = new ArrayList<>();
            for (JsonElement link : json.getAsJsonArray("gallery_links")) {
                mGalleryLinks.add(link.getAsString());
            }
        }

        // May block on a download when the thumbnail is not cached yet.
        loadThumbnail(this);
    }

    /**
     * Without a thumbnail, a built-in drawable is picked by type, with video and youtube sharing
     * one; otherwise the image is fetched through the cache, e.g. prefix "abc_3.xml/" and
     * thumbnail "pic.png" give path "abc_3.xml/pic.png", cached as "abc_3.xml_pic.png".
     */
    private static void loadThumbnail(MediaContent mediaContent) {
        if (mediaContent.mThumbnail == null) {
            int resourceId = 0;
            switch (mediaContent.mMediaType) {
                case webView:
                    resourceId = R.drawable.adget_url;
                    break;
                case imageGallery:
                    resourceId = R.drawable.adget_gallery;
                    break;
                case video:
                case youtube:
                    resourceId = R.drawable.adget_video;
                    break;
            }
            if (resourceId != 0) {
                mediaContent.mHighlightBitmap = ((BitmapDrawable) GApp.sInstance.getResources().getDrawable(resourceId)).getBitmap();
            }
        } else {
            mediaContent.mHighlightBitmap = getImage(mediaContent.mXmlPrefix + mediaContent.mThumbnail);
        }
    }

    /**
     * Mirror of the JSON constructor; null strings are omitted, so they read back as null.
     */
    public String getJsonString() {
        JsonObject json = new JsonObject();
        json.addProperty("page_number", mPage);
        json.addProperty("layout_rect", mRect.serialize());
        putProperty(json, "xml_prefix", mXmlPrefix);
        putProperty(json, "thumbnail", mThumbnail);
        putProperty(json, "video_url", mVideoUrl);
        putProperty(json, "web_view_url", mWebViewUrl);
        json.addProperty("media_type", mMediaType.ordinal());

        if (mGalleryLinks != null) {
            JsonArray linksArray = new JsonArray();
            for (String link : mGalleryLinks) {
                linksArray.add(link);
            }
            json.add("gallery_links", linksArray);
        }

        return json.toString();
    }

    public void setPageNumber(int pageNumber) {
        mPage = pageNumber;
    }

    public int getPageNumber() {
        return mPage;
    }

    /**
     * Skipping nulls keeps absent values absent, rather than written as JSON null.
     */
    private void putProperty(JsonObject json, String propertyName, String propertyValue) {
        if (propertyValue != null) {
            json.addProperty(propertyName, propertyValue);
        }
    }

    /**
     * A missing key gives null, and so does a value getAsString rejects, such as an object, after
     * its stack trace is printed.
     */
    private String getProperty(JsonObject json, String propertyName) {
        String value = null;
        if (json.has(propertyName)) {
            try {
                value = json.get(propertyName).getAsString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Grows the caller's rect in place by the padding on each side, so the caller sees the
     * enlarged rect; e.g. left 10, right 50 with padding 5 and 5 becomes 5 to 55. Negative padding
     * that collapses either side to zero or less draws nothing.
     */
    public void drawHighlight(Canvas canvas, Paint paint, float scale, RectF destinationRect, Rect padding) {

        destinationRect.left -= padding.left;
        destinationRect.right += padding.right;
        destinationRect.top -= padding.top;
        destinationRect.bottom += padding.bottom;

        if (destinationRect.width() <= 0 || destinationRect.height() <= 0) {
            return;
        }

        drawView(canvas, paint, scale, destinationRect);
    }

    protected void drawView(Canvas canvas, Paint paint, float scale, RectF destinationRect) {
        //draw bitmap in center of destination rect; a thumbnail that could not be loaded draws nothing
        if (mHighlightBitmap == null) {
            return;
        }
        // Scales by the zoom first; only when the result exceeds the rect in both directions is it
        // stretched to the rect's exact size, without keeping the aspect ratio.
        Bitmap bitmap = adjustHighlightSize(mHighlightBitmap, scale);
        // With && a bitmap larger in just one direction keeps its scaled size; e.g. 200x200 into
        // 100x300 stays 200x200 and overflows to the right.
        if (destinationRect.width() < bitmap.getWidth() && destinationRect.height() < bitmap.getHeight()) {
            bitmap = adjustHighlightSize(mHighlightBitmap, destinationRect);
        }

        // Centres by half the spare space, the difference truncated to int before halving; e.g.
        // rect 101x60 with a 40x40 bitmap gives offsets 30 and 10, and a side with no spare space
        // gets 0.
        float diffX = destinationRect.width() > bitmap.getWidth() ? (int) (destinationRect.width() - bitmap.getWidth()) / 2 : 0;
        float diffY = destinationRect.height() > bitmap.getHeight() ? (int) (destinationRect.height() - bitmap.getHeight()) / 2 : 0;
        canvas.drawBitmap(bitmap, destinationRect.left + diffX, destinationRect.top + diffY, paint);
    }

    /**
     * Both products are truncated to int; a scale that leaves either side at 0 makes
     * createScaledBitmap reject the size. E.g. scale 1.5 on 40x30 gives 60x45.
     */
    public Bitmap adjustHighlightSize(Bitmap highlight, float scale) {
        return Bitmap.createScaledBitmap(highlight, (int) (highlight.getWidth() * scale), (int) (highlight.getHeight() * scale), false);
    }

    /**
     * Truncates the rect's size and stretches to it, ignoring aspect ratio.
     */
    public Bitmap adjustHighlightSize(Bitmap highlight, RectF destinationRect) {
        return Bitmap.createScaledBitmap(highlight, (int) destinationRect.width(), (int) destinationRect.height(), false);
    }

    /**
     * The -1, -1 pair asks for the decoded image at its own size.
     */
    public static Bitmap getImage(String path) {
        return getImage(path, -1, -1);
    }

    /**
     * The cache name is the path with every "/" turned into "_", the same name downloadIcon
     * writes. If the download fails no file exists, and null comes back.
     */
    public static Bitmap getImage(String path, int width, int height) {
        File file = new File(GApp.sInstance.getCacheDir(), path.replace("/", "_"));
        if (!file.exists()) {
            downloadIcon(path);
        }
        return getThumbnailBitmap(file, width, height);
    }

    /**
     * Download thumbnail for media object into cache storage
     */
    public static void downloadIcon(String contentId) {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(Loader.MEDIASERVICE + contentId);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        InputStream is = null;
        ReadableByteChannel rbc = null;
        FileOutputStream fos = null;
        FileChannel fco = null;
        // Must match the name getImage looks for, or the file would never be found again.
        File bitmapFile = new File(GApp.sInstance.getCacheDir(), contentId.replace("/", "_"));
        try {
            is = myFileUrl.openStream();

            rbc = Channels.newChannel(is);

            fos = new FileOutputStream(bitmapFile);
            fco = fos.getChannel();

            // Each pass moves one chunk from the network channel to the file: flip to drain what
            // was read, write, then clear for the next read.
            ByteBuffer buf = ByteBuffer.allocate(256 * 1024);
            while (rbc.read(buf) != -1) {
                buf.flip();
                fco.write(buf);
                buf.clear();
            }
            buf.flip();
        } catch (IOException exc) {
            exc.printStackTrace();
            // a partial file would pass for a cached thumbnail in getImage
            bitmapFile.delete();
        } finally {
            FileUtil.closeStream(is);
            FileUtil.closeStream(rbc);
            FileUtil.closeStream(fos);
            FileUtil.closeStream(fco);
        }
    }

    /**
     * RGB_565 halves memory per pixel but drops alpha. Only the pair -1, -1 returns the decoded
     * image as is, possibly null; any other size must be positive. Otherwise, or when decoding
     * fails or memory runs out, the error is logged and null is returned.
     */
    private static Bitmap getThumbnailBitmap(File file, int width, int height) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap originalBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (width == -1 && height == -1) {
                return originalBitmap;
            }
            bm = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
            // Only the scaled copy is returned, so the full-size pixels are freed at once.
            originalBitmap.recycle();
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    public LayoutRect getLayout() {
        return mRect;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    /**
     * Loader uses this to wrap such items in VideoContent.
     */
    public boolean isVideoContent() {
        return mMediaType == MediaContentType.video
                || mMediaType == MediaContentType.youtube;
    }

    /**
     * Hooks with no effect here; a subclass can override them.
     */
    public void onConfigurationChanged() {
    }

    public void cancel(ViewGroup mMediaLayout) {
    }

    public boolean onBackPressed(ViewGroup view) {
        return false;
    }

    /**
     * Matched to a panel's refType text with valueOf, so names must equal the attribute exactly.
     * VideoUrl and YouTubeId carry their target inline in refId; the others name a mediaContent
     * entry.
     */
    public enum MediaPanelTypeEnum {
        Form,
        MediaContent,
        VideoUrl,
        YouTubeId
    }

    public enum MediaType {
        Audio, Video, Image, WebView
    }

    /**
     * Stored by ordinal in JSON, so constants must not be reordered or inserted before others.
     */
    public enum MediaContentType {
        video,
        imageGallery,
        webView,
        youtube;

        /**
         * An exact constant name wins, e.g. "youtube". Otherwise "20" or "ImageGallery" mean
         * imageGallery, "30" or "WebView" mean webView, and anything else, such as "Video", falls
         * back to video.
         */
        public static MediaContentType parse(String value) {
            try {
                return valueOf(value);
            } catch (Exception ex) {
                switch (value) {
                    case "20":
                    case "ImageGallery":
                        return imageGallery;

                    case "30":
                    case "WebView":
                        return webView;
                }
                return video;
            }
        }

        /**
         * Inverse of ordinal(), e.g. 3 gives youtube.
         */
        public static MediaContentType fromOrdinal(int m) {
            return MediaContentType.values()[m];
        }
    }

    /**
     * Returns the held list itself, or null when there are no gallery files.
     */
    public ArrayList<String> getGalleryLinks() {
        return mGalleryLinks;
    }

    public MediaContentType getType() {
        return mMediaType;
    }

    public String urlPrefix() {
        return mXmlPrefix;
    }

    public String getWebViewUrl() {
        return mWebViewUrl;
    }

    /**
     * One Loader serves one element; items from every region it sees pile up in mContent until
     * reset.
     */
    public static class Loader {
        public static final String MEDIASERVICE = "http://download.media.example/mediaservice/";
        /**
         * Zip entry names are "media_<objectId>.xml" and "mediaContent_<refId>.xml".
         */
        private static final String MEDIA_PREFIX = "media_";
        private static final String MEDIA_CONTENT_PREFIX = "mediaContent_";
        /**
         * Stays null until the first item is added, so getContent can return null.
         */
        private List<MediaContent> mContent = null;
        private MediaContent mContentItem;
        private String mId;
        private MediaPanelTypeEnum mRefType;
        private String mRefId;
        private String mVersion;
        private String mUrlSuffix = null;
        private String mVideoUrl;

        /**
         * Only registers listeners; the work happens when the caller parses. A region's start
         * makes an item, its rect and mediaObjectId children fill it, and its end parses the media
         * entry, whose panels each become items.
         */
        public Loader(final File packageFile, Element root) {

            root.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // This item only carries the rect, id and type over to the panels;
                    // addMediaItem adds panel items, never this one.
                    mContentItem = new MediaContent();
                }
            });

            root.getChild("rect").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mContentItem.mRect = LayoutRect.create(body);
                }
            });

            root.getChild("mediaObjectId").setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String body) {
                    mContentItem.mMediaObjectId = body;
                }
            });

            root.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // Parsed from the media entry, laid out as root/view/mainPanel/panel.
                    RootElement root = new RootElement("root");
                    Element mainPanel = root.getChild("view")
                            .getChild("mainPanel");
                    mainPanel.getChild("panel").setStartElementListener(new StartElementListener() {
                        @Override
                        public void start(Attributes attributes) {

                            // each panel is an item of its own, in the region's rect; the last
                            // type set carries over for the region's closing loadThumbnail
                            MediaContent item = new MediaContent();
                            item.mRect = mContentItem.mRect;
                            item.mMediaObjectId = mContentItem.mMediaObjectId;
                            item.mMediaType = mContentItem.mMediaType;
                            mContentItem = item;

                            // A missing or unknown refType throws here; the exception ends the
                            // media entry's parse inside readFile, so later panels of that region
                            // are skipped.
                            mRefType = MediaPanelTypeEnum.valueOf(attributes
                                    .getValue("refType"));
                            String refId = attributes.getValue("refId");

                            // Any refType other than VideoUrl or YouTubeId names a mediaContent
                            // entry in the package.
                            if (mRefType != MediaPanelTypeEnum.VideoUrl &&
                                    mRefType != MediaPanelTypeEnum.YouTubeId) {
                                mRefId = refId;

                                // Only the start tag's type, version and id attributes of that
                                // entry are read.
                                RootElement root = new RootElement("mediaContent");
                                root.setStartElementListener(new StartElementListener() {
                                    @Override
                                    public void start(Attributes attributes) {

                                        mContentItem.mMediaType = MediaContentType
                                                .parse(attributes.getValue("type"));
                                        mVersion = attributes.getValue("version");
                                        mId = attributes.getValue("id");

                                        // E.g. id "abc", version "3" give prefix "abc_3.xml/" and
                                        // description URL MEDIASERVICE plus "abc_3.xml".
                                        mContentItem.mXmlPrefix = mId + '_'
                                                + mVersion + ".xml/";

                                        String mediaDescriptionUrl = MEDIASERVICE
                                                + mId + "_" + mVersion + ".xml";

                                        // The description is fetched and parsed synchronously
                                        // inside this callback. If it cannot be opened or parsed
                                        // to its end, addMediaItem is never reached and the panel
                                        // yields no item.
                                        try {
                                            BufferedInputStream in = new BufferedInputStream(
                                                    new URL(mediaDescriptionUrl)
                                                            .openStream());

                                            // The description is laid out as root/thumbnail,
                                            // root/files/file and root/url.
                                            RootElement root = new RootElement("root");

                                            root.getChild("thumbnail").setEndTextElementListener(new EndTextElementListener() {
                                                @Override
                                                public void end(String body) {
                                                    // E.g. "my pic.png" becomes "my%20pic.png"; the
                                                    // getImage call only fills the cache, and
                                                    // loadThumbnail at the end then reads the file from
                                                    // there.
                                                    mContentItem.mThumbnail = body.replace(" ", "%20");
                                                    getImage(mContentItem.mXmlPrefix + mContentItem.mThumbnail);
                                                }
                                            });

                                            root.getChild("files").getChild("file").setEndTextElementListener(new EndTextElementListener() {
                                                @Override
                                                public void end(String body) {
                                                    // Created on the first file, so items without files
                                                    // keep null.
                                                    if (mContentItem.mGalleryLinks == null) {
                                                        mContentItem.mGalleryLinks = new ArrayList<>();
                                                    }

                                                    mContentItem.mGalleryLinks.add(mContentItem.mXmlPrefix + body.replace(" ", "%20"));
                                                }
                                            });

                                            root.getChild("url").setEndTextElementListener(new EndTextElementListener() {
                                                @Override
                                                public void end(String body) {
                                                    mContentItem.mWebViewUrl = body.replace(" ", "%20");
                                                    if (!mContentItem.mWebViewUrl.startsWith("http")) {
                                                        mContentItem.mWebViewUrl = "http://" + mContentItem.mWebViewUrl;
                                                    }
                                                }
                                            });

                                            root.setEndElementListener(new EndElementListener() {
                                                @Override
                                                public void end() {
                                                    loadThumbnail(mContentItem);
                                                    addMediaItem();
                                                }
                                            });

                                            readFile(in, root);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                });

                                // Parsing this entry fires the start listener just set up on the
                                // mediaContent root.
                                readFile(packageFile, MEDIA_CONTENT_PREFIX
                                        + mRefId + ".xml", root);
                            } else {
                                // Inline form "<id>|<url>" split on a literal pipe; e.g.
                                // "abc|clip" gives id "abc" and URL "clip". Any other number of
                                // parts adds nothing for this panel.
                                String[] refItems = refId.split("\\|");
                                if (refItems.length == 2) {

                                    mRefId = refItems[0];
                                    mVideoUrl = refItems[1];
                                    mContentItem.mVideoUrl = mVideoUrl;

                                    mContentItem.mMediaType = mRefType == MediaPanelTypeEnum.VideoUrl
                                            ? MediaContentType.video : MediaContentType.youtube;
                                    loadThumbnail(mContentItem);
                                    addMediaItem();
                                }
                            }
                        }
                    });

                    // Panels are handled one by one as this entry is parsed.
                    readFile(packageFile, MEDIA_PREFIX + mContentItem.mMediaObjectId + ".xml", root);

                    loadThumbnail(mContentItem);
                }
            });
        }

        /**
         * Video and youtube items go in wrapped in VideoContent; other types go in as they are.
         */
        private void addMediaItem() {
            if (mContent == null) {
                mContent = new ArrayList<>();
            }

            if (mContentItem.isVideoContent()) {
                mContent.add(new VideoContent(mContentItem));
            } else {
                mContent.add(mContentItem);
            }
        }

        /**
         * Clears only the collected list; the other fields keep their values.
         */
        public void reset() {
            mContent = null;
        }

        public List<MediaContent> getContent() {
            return mContent;
        }

        public boolean hasContent() {
            return mContent != null && mContent.size() > 0;
        }

        /**
         * A missing entry makes getEntry return null, and getInputStream then throws; like parse
         * errors, this is logged and nothing is read. Both handles are closed, and close errors
         * are ignored.
         */
        public void readFile(File packageFile, String fileName, RootElement root) {
            ZipFile zipFile = null;
            InputStream fileInputStream = null;
            try {
                zipFile = new ZipFile(packageFile);
                fileInputStream = zipFile.getInputStream(zipFile
                        .getEntry(fileName));
                Xml.parse(fileInputStream, Xml.Encoding.UTF_8,
                        root.getContentHandler());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                    }
                }

                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * Closes the stream it is given after parsing, so the caller must not reuse it.
         */
        public void readFile(InputStream fileInputStream, RootElement root) {
            try {
                Xml.parse(fileInputStream, Xml.Encoding.UTF_8,
                        root.getContentHandler());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

}
