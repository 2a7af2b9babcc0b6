package com.evsanor.pressreader.android.core.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.evsanor.pressreader.android.core.layout.MediaContent;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads images off the main thread and sets them on their views. A link is a path of the media
 * service (served and cached by MediaContent.getImage) or a whole http(s) URL.
 */
public class ImageLoaderManager {

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * As below, with the image's parent as the frame.
     */
    public void loadGalleryItem(ImageView imageView, String link, int width) {
        loadGalleryItem(imageView, (View) imageView.getParent(), link, width);
    }

    /**
     * Sets the image, scaled to the width when it is above 0, and then shows the frame. A view
     * that is handed another link meanwhile keeps the later one.
     */
    public void loadGalleryItem(final ImageView imageView, final View frame, final String link, final int width) {
        imageView.setTag(link);
        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap loaded = load(link);
                    if (loaded != null && width > 0) {
                        loaded = Bitmap.createScaledBitmap(loaded, width, loaded.getHeight() * width / loaded.getWidth(), true);
                    }
                    final Bitmap bitmap = loaded;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && link.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                                if (frame != null) {
                                    frame.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            });
        } catch (RejectedExecutionException e) {
            // shut down: nothing more is loaded
        }
    }

    private static Bitmap load(String link) {
        if (!link.startsWith("http")) {
            return MediaContent.getImage(link);
        }
        try {
            return BitmapFactory.decodeStream(new URL(link).openStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void shutdown() {
        mExecutor.shutdownNow();
    }
}
