/*
 * Robolectric tests of the article image gallery activity. setUp starts the test server and
 * launches the gallery through its full setup lifecycle with two resource links. imageWidths waits
 * until both children have drawables and returns their bitmap widths. The tests cover the phone
 * layout (portrait, a RecyclerView, a toolbar button that finishes the activity), the check that a
 * destroyed gallery delivers no image to a newly bound holder, and the sw600dp layout, where a
 * ViewPager shows images at its own width and home finishes the activity.
 */
package com.evsanor.pressreader.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleImageGalleryTest {

    private ActivityController<ArticleImageGallery> mController;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // The first link carries a percent-encoded space.
        ArrayList<String> links = new ArrayList<>(Arrays.asList("gallery_1.xml/photo%201.png", "gallery_1.xml/photo2.png"));
        // setup drives the activity from create through resume before each test.
        mController = Robolectric.buildActivity(ArticleImageGallery.class, GApp.sInstance.getPageController().getArticleImageGallery()
                .putStringArrayListExtra(PageController.ArticleMediaParams.EXTRA_RESOURCE_IDS, links)).setup();
    }

    /**
     * The widths of the images shown in the gallery's children, once each has its image; each
     * image's frame is shown.
     */
    private static String imageWidths(final ViewGroup gallery) throws Exception {
        // Images load asynchronously, so TestSupport.waitFor is used until every child has a
        // drawable.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < gallery.getChildCount(); i++) {
                    if (((ImageView) gallery.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) {
                        return false;
                    }
                }
                // Exactly two children, one for each link.
                return gallery.getChildCount() == 2;
            }
        });
        StringBuilder widths = new StringBuilder();
        for (int i = 0; i < gallery.getChildCount(); i++) {
            ImageView image = (ImageView) gallery.getChildAt(i).findViewById(R.id.image);
            // The image's parent frame must be visible too, not only the image.
            assertEquals(View.VISIBLE, ((View) image.getParent()).getVisibility());
            // The cast assumes loaded images arrive as BitmapDrawables.
            widths.append(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()).append(' ');
        }
        // Widths are space-separated in child order, for example "60 40".
        return widths.toString().trim();
    }

    @Test
    public void phoneShowsPortraitListOfMediaServiceImages() throws Exception {
        Activity gallery = mController.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, gallery.getRequestedOrientation());
        RecyclerView list = (RecyclerView) gallery.findViewById(R.id.article_gallery);
        // On a phone the two links' images are expected at widths 60 and 40, in order.
        assertEquals("60 40", imageWidths(list));

        ViewGroup toolbar = (ViewGroup) gallery.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every Button in the toolbar is clicked, and the test expects this to finish the
            // activity.
            if (toolbar.getChildAt(i) instanceof Button) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void destroyStopsTheLoader() throws Exception {
        RecyclerView list = (RecyclerView) mController.get().findViewById(R.id.article_gallery);
        imageWidths(list);
        mController.pause().stop().destroy();
        // Binding a fresh holder after destroy asks the adapter to load position 0 again.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        // The sleep and the main-looper idle give any late loader result time to be delivered.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No drawable means the destroyed gallery's loader delivered nothing.
        assertNull(((ImageView) holder.itemView.findViewById(R.id.image)).getDrawable());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPagesImagesAtGalleryWidth() throws Exception {
        Activity gallery = mController.get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.article_gallery);
        String width = String.valueOf(pager.getWidth());
        // Both images are expected at the pager's width; a 600 px pager gives "600 600".
        assertEquals(width + " " + width, imageWidths(pager));
        // Clicking the home item must finish the gallery.
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        assertTrue(gallery.isFinishing());
    }
}
