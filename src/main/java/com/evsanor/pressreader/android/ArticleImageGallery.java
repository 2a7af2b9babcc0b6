/*
 * Shows the image resource ids passed in the launching Intent as a gallery, in whichever widget
 * the layout supplies. A ViewPager gives one image per swipe page. Anything else is treated as a
 * RecyclerView, shown as a vertical list with fixed gaps and kept in portrait. In pager mode,
 * setup waits for the first global layout so the pager's measured width can be passed to the image
 * loader; list mode sets up at once. Each adapter stores its loader in the activity's shared
 * mImageLoaderManager field, and onDestroy shuts that loader down.
 */
package com.evsanor.pressreader.android;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsanor.pressreader.android.core.configuration.GlobalConfiguration;
import com.evsanor.pressreader.android.core.graphics.ImageLoaderManager;
import com.evsanor.pressreader.android.view.decoration.VerticalSpacesItemDecoration;

import java.util.ArrayList;

public class ArticleImageGallery extends BaseActivity {

    /**
     * Gap in pixels between list rows: 10 multiplied by GlobalConfiguration.DPI and truncated by
     * the cast, so a DPI of 1.5 gives 15 and 1.33 gives 13.
     */
    public final static int VERTICAL_SPACE = (int) (10 * GlobalConfiguration.DPI);
    /**
     * Either a ViewPager or a RecyclerView, depending on what the layout declares under
     * article_gallery; every later cast depends on mIsTablet matching the actual type.
     */
    private View mGallery;
    private boolean mIsTablet;
    /**
     * Width of the pager in pixels, set once after the first layout; it stays 0 in list mode
     * because only the pager path assigns it.
     */
    private int mPageWidth;
    /**
     * Created by whichever adapter is constructed and shut down in onDestroy; null until an
     * adapter exists.
     */
    private ImageLoaderManager mImageLoaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_image_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mGallery = findViewById(R.id.article_gallery);

        // The widget's type decides the mode, so the inflated layout, not a check in this code,
        // chooses between pager and list.
        mIsTablet = mGallery instanceof ViewPager;

        if (!mIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (mIsTablet) {
            // A view's width is 0 before the first layout pass, so the pager adapter is built only
            // after the view tree has been measured.
            findViewById(R.id.root_view).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes this run once; otherwise every later
                    // layout pass would build and set another adapter and loader.
                    findViewById(R.id.root_view).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mPageWidth = findViewById(R.id.article_gallery).getWidth();
                    initGalleryView();
                }
            });
        } else {
            initGalleryView();
        }
    }

    private void initGalleryView() {
        // Precondition: the starting Intent must carry extras with a string list under
        // EXTRA_RESOURCE_IDS; if getExtras() returns null, this line throws.
        ArrayList<String> list = getIntent().getExtras().getStringArrayList(PageController.ArticleMediaParams.EXTRA_RESOURCE_IDS);

        if (mIsTablet) {
            ViewPager gallery = (ViewPager) mGallery;
            GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(list);
            gallery.setAdapter(pagerAdapter);
        } else {
            RecyclerView gallery = (RecyclerView) mGallery;
            gallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            gallery.addItemDecoration(new VerticalSpacesItemDecoration(VERTICAL_SPACE));
            GalleryAdapter adapter = new GalleryAdapter(list);
            gallery.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null if onDestroy runs before any adapter was built, for example when the pager is
        // destroyed before its first layout.
        if (mImageLoaderManager != null)
            mImageLoaderManager.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Public with a single View parameter, so it matches the form of a layout XML onClick handler;
     * it closes the gallery just as the home button does.
     */
    public void close(View view) {
        finish();
    }

    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private ArrayList<String> mGalleryLinks;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImageView;
            public View mFrameView;

            public ViewHolder(View v) {
                super(v);
                mImageView = (ImageView) v.findViewById(R.id.image);
                // In list mode the frame view is passed to the loader along with the image; the
                // pager path passes only the image.
                mFrameView = v.findViewById(R.id.image_frame);
            }
        }

        public GalleryAdapter(ArrayList<String> dataSet) {
            mGalleryLinks = dataSet;
            // Writes the activity's shared field, so the loader that onDestroy shuts down is the
            // one this adapter binds with.
            mImageLoaderManager = new ImageLoaderManager();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.article_image, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // mPageWidth is still 0 here, because list mode never measures it.
            mImageLoaderManager.loadGalleryItem(holder.mImageView, holder.mFrameView, mGalleryLinks.get(position), mPageWidth);
        }

        @Override
        public int getItemCount() {
            return mGalleryLinks.size();
        }
    }

    public class GalleryPagerAdapter extends PagerAdapter {
        private ArrayList<String> mGalleryLinks;

        public GalleryPagerAdapter(ArrayList<String> dataSet) {
            mGalleryLinks = dataSet;
            mImageLoaderManager = new ImageLoaderManager();
        }

        @Override
        public int getCount() {
            return mGalleryLinks.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = LayoutInflater.from(container.getContext()).inflate(R.layout.article_image, container, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.image);
            // Uses the measured pager width, which is assigned before this adapter is constructed.
            mImageLoaderManager.loadGalleryItem(imageView, mGalleryLinks.get(position), mPageWidth);
            // The page has to be attached to the container here; the pager only keeps the returned
            // key.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Assumes the root of article_image is a RelativeLayout; any other root type would
            // make this cast throw ClassCastException.
            container.removeView((RelativeLayout) object);
        }
    }
}
