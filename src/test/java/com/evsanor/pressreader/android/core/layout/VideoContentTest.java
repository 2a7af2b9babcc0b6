/*
 * Drives VideoContent playback inside the newspaper view's window content under Robolectric. A
 * plain clip plays in a VideoView with a control panel, seek bar and full-screen toggle, while a
 * YouTube id or address plays in a VideoWebView behind a touch overlay. Each test builds content
 * from a media JSON whose layout_rect gives the region and calls playVideo to add the player to
 * the window. It then works the player's views and listeners through Robolectric shadows, and
 * checks that cancel or onBackPressed takes the player out, leaving only the window's first child.
 * Delayed work such as hiding the panel runs only when idle() advances the main looper.
 */
package com.evsanor.pressreader.android.core.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsanor.pressreader.android.TestSupport;
import com.evsanor.pressreader.android.GApp;
import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.configuration.GlobalConfiguration;
import com.evsanor.pressreader.android.view.VideoView;
import com.evsanor.pressreader.android.view.VideoWebView;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoContentTest {

    private static final String CLIP = "http://video.example/clip.mp4";

    /**
     * Window content of the reader activity. Its child 0 is there before any player, so players
     * land at index 1 and the YouTube overlay at index 2.
     */
    private ViewGroup mWindow;

    @Before
    public void setUp() throws Exception {
        // Each test gets a newly launched reader activity showing the newspaper view.
        Activity reader = TestSupport.launch(GApp.sInstance.getPageController().getNewspaperView());
        mWindow = (ViewGroup) reader.findViewById(R.id.newspaperview_window_content);
    }

    /**
     * Builds content for page 1. In the tests below, media_type 0 takes the VideoView path and 3
     * the VideoWebView path, and layout_rect is x, y, width, height.
     */
    private static VideoContent video(int type, String rect, String url) {
        return new VideoContent(new MediaContent(JsonParser.parseString("{'page_number': 1, 'layout_rect': '" + rect
                + "', 'media_type': " + type + ", 'video_url': '" + url + "'}").getAsJsonObject()));
    }

    /**
     * Runs the main-looper tasks that fall due within the given time, so delayed posts such as the
     * panel's hiding fire.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rawVideoPlaysInTheWindowWithItsControls() throws Exception {
        VideoContent content = video(0, "10 10 300 200", CLIP);
        content.playVideo(mWindow.getContext(), mWindow);
        content.playVideo(mWindow.getContext(), mWindow);
        // The second playVideo adds no second player: the window still holds its first child plus
        // one.
        assertEquals(2, mWindow.getChildCount());
        VideoView video = (VideoView) mWindow.getChildAt(1);
        android.widget.VideoView player = (android.widget.VideoView) video.findViewById(R.id.video_view);
        ShadowVideoView shadowPlayer = shadowOf(player);
        assertEquals(CLIP, shadowPlayer.getVideoPath());
        // The player takes the region's width, 300 from 10 10 300 200.
        assertEquals(300, video.getLayoutParams().width);
        assertFalse(video.isFullScreen());

        // The shadow player needs a registered duration, 125000 ms here, before prepare. Handing
        // the prepared player to the view's listener lets the view read that duration, which shows
        // up as the seek bar's max.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(125000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(CLIP);
        mediaPlayer.prepare();
        mediaPlayer.start();
        shadowPlayer.getOnPreparedListener().onPrepared(mediaPlayer);

        // play / pause
        video.findViewById(R.id.play).performClick();
        // onPrepared left the player started, so the first play click pauses it and reveals the
        // floating play button.
        assertEquals(ShadowVideoView.PAUSE, shadowPlayer.getCurrentVideoState());
        assertEquals(View.VISIBLE, video.findViewById(R.id.float_play).getVisibility());
        video.findViewById(R.id.float_play).performClick();
        assertEquals(ShadowVideoView.START, shadowPlayer.getCurrentVideoState());
        assertEquals(View.GONE, video.findViewById(R.id.float_play).getVisibility());

        // only the user's seek moves the player
        SeekBar seekBar = (SeekBar) video.findViewById(R.id.progress_seekbar);
        assertEquals(125000, seekBar.getMax());
        // Pausing first holds the position still, so any change below comes from a seek alone.
        mediaPlayer.pause();
        int position = mediaPlayer.getCurrentPosition();
        // A progress change not made by the user must not move the player.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, false);
        idle(10);
        assertEquals(position, mediaPlayer.getCurrentPosition());
        // The user's change to 60000 seeks the player there.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        idle(10);
        assertEquals(60000, mediaPlayer.getCurrentPosition());

        // the panel shows on a touch and hides itself after its delay, or on another touch
        View panel = video.findViewById(R.id.control_panel);
        long now = SystemClock.uptimeMillis();
        // In window mode a touch is not consumed; it only shows the panel.
        assertFalse(video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle(VideoView.CONTROL_PANEL_HIDE_DELAY);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("0:00", ((TextView) video.findViewById(R.id.progress_text)).getText().toString());
        // A touch while the panel shows hides it again, so these two touches leave it gone.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, panel.getVisibility());

        // full screen and back
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) video.getLayoutParams();
        // This margin is set before going full screen so the test can check that it is restored
        // afterwards.
        params.leftMargin = 10;
        video.findViewById(R.id.full_screen).performClick();
        // After idling, full screen takes the real screen width and a zero margin, and touches are
        // then consumed.
        idle(1000);
        Point screen = GlobalConfiguration.getRealScreenSize(mWindow.getContext());
        assertEquals(screen.x, video.getLayoutParams().width);
        assertEquals(0, ((FrameLayout.LayoutParams) video.getLayoutParams()).leftMargin);
        assertTrue(video.isFullScreen());
        assertTrue(video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        // A configuration change while full screen sets the width to MATCH_PARENT.
        content.onConfigurationChanged();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        // Leaving full screen brings back the region's width 300 and the earlier margin 10.
        video.findViewById(R.id.full_screen).performClick();
        idle(1000);
        assertEquals(300, video.getLayoutParams().width);
        assertEquals(10, ((FrameLayout.LayoutParams) video.getLayoutParams()).leftMargin);
        assertFalse(video.isFullScreen());

        // Back is not taken in window mode, but cancel removes the player and stops it.
        assertFalse(content.onBackPressed(mWindow));
        content.cancel(mWindow);
        assertEquals(1, mWindow.getChildCount());
        assertEquals(ShadowVideoView.STOP, shadowPlayer.getCurrentVideoState());
        content.playVideo(mWindow.getContext(), mWindow);
        // Playing again puts back the same VideoView instance rather than a new one.
        assertSame(video, mWindow.getChildAt(1));

        // Times show minutes and seconds with no hour part: 125000 ms is 2:05, and 3725000 ms is
        // 62 minutes 5 seconds.
        assertEquals("2:05", video.formatTime(125000));
        assertEquals("62:05", video.formatTime(3725000));
    }

    @Test
    public void smallRegionPlaysForcedFullScreenAndBackCancels() {
        // A region 100 wide and 300 high opens straight in full screen at the real screen width
        // with its full-screen button hidden, and back then closes it.
        VideoContent content = video(0, "10 10 100 300", CLIP);
        content.playVideo(mWindow.getContext(), mWindow);
        VideoView video = (VideoView) mWindow.getChildAt(1);
        assertTrue(video.isFullScreen());
        assertEquals(View.GONE, video.findViewById(R.id.full_screen).getVisibility());
        assertEquals(GlobalConfiguration.getRealScreenSize(mWindow.getContext()).x, video.getLayoutParams().width);
        assertTrue(content.onBackPressed(mWindow));
        assertEquals(1, mWindow.getChildCount());
    }

    @Test
    public void youTubeIdPlaysInWebViewWithTouchOverlay() {
        // The drawn rect 100, 50 to 400, 250 matches layout rect 100 50 300 200 at scale 1. After
        // drawing, the web player gets width 300 and left margin 100.
        VideoContent content = video(3, "100 50 300 200", "abc123");
        // drawing places the region's player
        content.drawHighlight(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)), null, 1, new RectF(100, 50, 400, 250), new Rect());
        content.playVideo(mWindow.getContext(), mWindow);
        // The web path adds two children: the player at 1 and a touch overlay above it at 2.
        assertEquals(3, mWindow.getChildCount());
        VideoWebView video = (VideoWebView) mWindow.getChildAt(1);
        View overlay = mWindow.getChildAt(2);
        WebView webView = (WebView) ((ViewGroup) video.findViewById(R.id.root_view)).getChildAt(0);
        // A bare id is loaded as its YouTube embed address; a full address, as in the last test,
        // is loaded as given.
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf(webView).getLastLoadedUrl());
        assertEquals(300, video.getLayoutParams().width);
        assertEquals(100, ((FrameLayout.LayoutParams) video.getLayoutParams()).leftMargin);

        final List<String> touches = new ArrayList<>();
        // Records each touch as its target, action and point, with "page " for the window's first
        // child, so forwarding can be checked.
        View.OnTouchListener recorder = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touches.add((v instanceof WebView ? "" : "page ") + event.getAction() + "@" + (int) event.getX() + "," + (int) event.getY());
                return true;
            }
        };
        webView.setOnTouchListener(recorder);
        mWindow.getChildAt(0).setOnTouchListener(recorder);
        long now = SystemClock.uptimeMillis();
        // The overlay consumes every touch here. A touch inside the player at 150, 60 reaches the
        // WebView shifted by the player's corner 100, 50, giving 50, 10.
        assertTrue(overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 60, 0)));
        MotionEvent outside = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 60, 0);
        assertTrue(overlay.dispatchTouchEvent(outside));
        // The first outside touch carries no source and reaches neither listener. Once marked as
        // touchscreen, it is passed to the page at its own point 50, 60.
        outside.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        overlay.dispatchTouchEvent(outside);
        assertEquals("[0@50,10, page 0@50,60]", touches.toString());
        // the page's end taps the middle of the video
        touches.clear();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.youtube.com/embed/abc123");
        idle(10);
        // The middle of the 300 x 200 player is 150, 100, tapped with a down then an up that
        // appear only after idling.
        assertEquals("[0@150,100, 1@150,100]", touches.toString());

        View custom = new View(mWindow.getContext());
        // A custom view from the chrome client sends the player full screen and is added to the
        // window itself. Hiding it returns to window mode and shows the WebView again.
        shadowOf(webView).getWebChromeClient().onShowCustomView(custom, null);
        assertTrue(video.isFullScreen());
        assertSame(mWindow, custom.getParent());
        shadowOf(webView).getWebChromeClient().onHideCustomView();
        assertFalse(video.isFullScreen());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Cancel removes both the player and the overlay, and blanks the WebView with a script
        // that opens and closes the document.
        content.cancel(mWindow);
        assertEquals(1, mWindow.getChildCount());
        assertEquals("javascript:document.open();document.close();", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void smallYouTubeRegionFillsTheScreen() {
        // A region of 100 x 100 fills the screen: both the player and its WebView take the real
        // screen height.
        VideoContent content = video(3, "100 50 100 100", "http://video.example/embed");
        content.playVideo(mWindow.getContext(), mWindow);
        VideoWebView video = (VideoWebView) mWindow.getChildAt(1);
        WebView webView = (WebView) ((ViewGroup) video.findViewById(R.id.root_view)).getChildAt(0);
        assertEquals("http://video.example/embed", shadowOf(webView).getLastLoadedUrl());
        Point screen = GlobalConfiguration.getRealScreenSize(mWindow.getContext());
        assertEquals(screen.y, video.getLayoutParams().height);
        assertEquals(screen.y, webView.getLayoutParams().height);
        assertTrue(content.onBackPressed(mWindow));
        assertEquals(1, mWindow.getChildCount());
    }
}
