/*
 * Starts the app from its launcher intent against the local test server and follows the activity
 * the launcher starts. It waits until that screen shows the text Local with no image still
 * pending, then saves the drawn screen as a PNG and prints its texts.
 */
package com.evsanor.pressreader.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the manifest's launcher activity against the stand-in
 * server, follows the activity it starts, writes the screen to target/screen.png and prints the
 * texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        Activity launcher = TestSupport.launch(GApp.sInstance.getPackageManager().getLaunchIntentForPackage(GApp.sInstance.getPackageName()));
        // The launcher's own screen is not captured; the one captured is the next activity it
        // starts.
        final Activity shown = TestSupport.launch(shadowOf(launcher).getNextStartedActivity());
        // Capturing waits for both conditions, so the picture holds the loaded list and its
        // images.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View screen = shown.getWindow().getDecorView();
                return TestSupport.texts(screen, new StringBuilder()).indexOf("Local") >= 0 && !TestSupport.imagePending(screen);
            }
        });
        View screen = shown.getWindow().getDecorView();
        // The whole decor view is drawn into a bitmap of its own size, relying on the native
        // graphics mode for real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen of " + shown.getClass().getName() + " written to " + png.getAbsolutePath());
        System.out.print(TestSupport.texts(screen, new StringBuilder()));
    }
}
