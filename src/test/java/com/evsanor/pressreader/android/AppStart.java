package com.evsanor.pressreader.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        Activity launcher = launch(GApp.sInstance.getPackageManager().getLaunchIntentForPackage(GApp.sInstance.getPackageName()));
        final Activity shown = launch(shadowOf(launcher).getNextStartedActivity());
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View screen = shown.getWindow().getDecorView();
                return texts(screen, new StringBuilder()).indexOf("Local") >= 0 && !imagePending(screen);
            }
        });
        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen of " + shown.getClass().getName() + " written to " + png.getAbsolutePath());
        System.out.print(texts(screen, new StringBuilder()));
    }

    /**
     * Starts the activity that the app's manifest resolves the intent to.
     */
    public static Activity launch(Intent intent) throws Exception {
        ActivityInfo info = GApp.sInstance.getPackageManager().resolveActivity(intent, 0).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Whether a shown ImageView still waits for its image.
     */
    public static boolean imagePending(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        boolean pending = view instanceof ImageView && ((ImageView) view).getDrawable() == null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            pending |= imagePending(((ViewGroup) view).getChildAt(i));
        }
        return pending;
    }

    public static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
