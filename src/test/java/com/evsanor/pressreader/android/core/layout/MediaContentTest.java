/*
 * Builds a small issue package as a zip in the cache, parses one page's XML through Page.Loader
 * and checks the media content built from its media regions. The regions give a gallery and a web
 * item from mediaContent files, and two video items from panel references. The tests also check
 * the JSON form of an item, which rebuilds an equal one, and how highlights are drawn: placed in
 * the centre of the region after padding, scaled down to small regions, or left out. Native
 * graphics mode makes bitmaps real, so drawn pixels can be read back.
 */
package com.evsanor.pressreader.android.core.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.sax.RootElement;
import android.util.Xml;

import com.evsanor.pressreader.android.GApp;
import com.evsanor.pressreader.android.TestSupport;
import com.evsanor.pressreader.android.core.mylibrary.MyLibraryItem;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaContentTest {

    /**
     * Name and content pairs: each even index is an entry name and the next index its XML.
     * media_m1 refers to two panels, so its region yields two items, and media_m3 and media_m4
     * yield one each.
     */
    private static final String[] PACKAGE = {
            "media_m1.xml", "<root><view><mainPanel><panel refType='MediaContent' refId='r1'/><panel refType='MediaContent' refId='r2'/></mainPanel></view></root>",
            "mediaContent_r1.xml", "<mediaContent type='ImageGallery' id='gallery' version='1'/>",
            "mediaContent_r2.xml", "<mediaContent type='30' id='web' version='1'/>",
            "media_m3.xml", "<root><view><mainPanel><panel refType='VideoUrl' refId='v|http://video.example/clip.mp4'/></mainPanel></view></root>",
            "media_m4.xml", "<root><view><mainPanel><panel refType='YouTubeId' refId='y|abc123'/></mainPanel></view></root>",
    };

    /**
     * One mediaRegion element holds a rectangle string and the id of the media object it shows.
     */
    private static String region(String rect, String id) {
        return "<mediaRegion><rect>" + rect + "</rect><mediaObjectId>" + id + "</mediaObjectId></mediaRegion>";
    }

    @Test
    public void pageLoadsMediaRegionsFromPackageAndMediaService() throws Exception {
        // The shared server and its configuration are set up before parsing; the gallery links and
        // thumbnail checked below appear nowhere in the zip.
        TestSupport.server();
        File zip = new File(GApp.sInstance.getCacheDir(), "issue.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Steps of two walk the name and content pairs.
        for (int i = 0; i < PACKAGE.length; i += 2) {
            out.putNextEntry(new ZipEntry(PACKAGE[i]));
            out.write(PACKAGE[i + 1].getBytes("UTF-8"));
        }
        // close writes the zip's central directory; without it the archive could not be read.
        out.close();

        // The loader registers its handlers on this root, so it collects pages and media while
        // Xml.parse feeds the page through the root's content handler.
        RootElement root = new RootElement("page");
        Page.Loader loader = new Page.Loader(new Issue("i", false, zip, new MyLibraryItem("i")), root, false);
        Xml.parse("<page number='4' name='A4' section='News' rect='0 0 800 1200' zoom_scales='100'><mediaRegions>"
                + region("10 10 300 200", "m1") + region("10 600 300 200", "m3")
                + region("400 600 100 100", "m4") + "</mediaRegions></page>", root.getContentHandler());

        List<MediaContent> media = loader.getMediaContent();
        // The loader's media list equals the list held by the one page parsed.
        assertEquals(loader.getPages().get(0).getMediaContent(), media);
        // Four items in all: two from m1's panels, then one each from m3 and m4, in region order.
        assertEquals(4, media.size());
        for (MediaContent content : media) {
            // Every item takes its page number from the page element, here 4.
            assertEquals(4, content.getPageNumber());
        }
        MediaContent gallery = media.get(0);
        assertEquals(MediaContent.MediaContentType.imageGallery, gallery.getType());
        // The layout serializes back to the rectangle string it was given.
        assertEquals("10 10 300 200", gallery.getLayout().serialize());
        // A space in a photo's file name comes out as %20 in its link.
        assertEquals(Arrays.asList("gallery_1.xml/photo%201.png", "gallery_1.xml/photo2.png"), gallery.getGalleryLinks());
        assertEquals("thumb.png", gallery.getThumbnail());
        // Highlight bitmaps differ by type: 20 pixels wide for the gallery and 32 for the web
        // item.
        assertEquals(20, gallery.mHighlightBitmap.getWidth());
        // The thumbnail is cached under a name that joins the gallery file and the thumbnail name
        // with an underscore.
        assertTrue(new File(GApp.sInstance.getCacheDir(), "gallery_1.xml_thumb.png").isFile());
        Bitmap drawn = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        gallery.drawHighlight(new Canvas(drawn), null, 1, new RectF(0, 0, 20, 20), new Rect());
        // The centre of a 20 by 20 region must take the gallery's highlight colour.
        assertEquals(0xffffcb00, drawn.getPixel(10, 10));
        // An item rebuilt from JSON with its thumbnail name changed only has to draw without
        // throwing; nothing is asserted.
        new MediaContent(JsonParser.parseString(gallery.getJsonString().replace("thumb.", ".")).getAsJsonObject())
                .drawHighlight(new Canvas(drawn), null, 1, new RectF(0, 0, 9, 9), new Rect());

        MediaContent web = media.get(1);
        assertEquals(MediaContent.MediaContentType.webView, web.getType());
        // The web item's URL has its space encoded as %20, and it has no thumbnail.
        assertEquals("http://news.example/live%20blog", web.getWebViewUrl());
        assertNull(web.getThumbnail());
        assertEquals(32, web.mHighlightBitmap.getWidth());

        VideoContent video = (VideoContent) media.get(2);
        assertEquals(VideoContent.VIDEO_TYPE_RAW, video.getVideoType());
        // The raw video keeps the full URL, while the second video keeps only its id.
        assertEquals("http://video.example/clip.mp4", video.mVideoUrl);
        VideoContent youtube = (VideoContent) media.get(3);
        assertEquals(VideoContent.VIDEO_TYPE_YOUTUBE, youtube.getVideoType());
        assertEquals("abc123", youtube.mVideoUrl);

        MediaContent copy = new MediaContent(JsonParser.parseString(gallery.getJsonString()).getAsJsonObject());
        // Rebuilding from the JSON gives the same JSON and the same highlight size.
        assertEquals(gallery.getJsonString(), copy.getJsonString());
        assertEquals(20, copy.mHighlightBitmap.getWidth());
    }

    @Test
    public void highlightIsDrawnInTheCentreOfItsRegion() {
        // The JSON uses single quotes, which Gson's lenient parser accepts.
        MediaContent web = new MediaContent(JsonParser.parseString(
                "{'page_number': 1, 'layout_rect': '0 0 100 100', 'media_type': 2}").getAsJsonObject());
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Region 60 to 140 with 10 pixels of padding on each side leaves 70 to 130, centred on
        // 100, where the highlight is drawn; its left edge falls between x 83 and x 85.
        web.drawHighlight(new Canvas(bitmap), new Paint(), 1, new RectF(60, 60, 140, 140), new Rect(10, 10, 10, 10));
        assertEquals(Color.rgb(33, 150, 243), bitmap.getPixel(100, 100));
        assertEquals(0, bitmap.getPixel(83, 100));
        assertEquals(Color.rgb(33, 150, 243), bitmap.getPixel(85, 100));

        // a region smaller than the highlight gets it scaled down to the region
        bitmap.eraseColor(0);
        // At scale 2 the highlight is larger than the 20-pixel region from 10 to 30, so it is
        // scaled to fit: the centre at 20 is filled while x 31, just outside, stays empty.
        web.drawHighlight(new Canvas(bitmap), new Paint(), 2, new RectF(10, 10, 30, 30), new Rect());
        assertEquals(Color.rgb(33, 150, 243), bitmap.getPixel(20, 20));
        assertEquals(0, bitmap.getPixel(31, 20));
        // padding that leaves no room draws nothing
        bitmap.eraseColor(0);
        web.drawHighlight(new Canvas(bitmap), new Paint(), 1, new RectF(100, 100, 120, 120), new Rect(0, 0, -30, 0));
        // Nothing is drawn, so even the region's middle row stays transparent.
        assertEquals(0, bitmap.getPixel(100, 110));
    }
}
