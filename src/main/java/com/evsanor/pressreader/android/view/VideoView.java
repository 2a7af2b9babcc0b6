/*
 * Video player view that inflates a layout holding a platform VideoView and a control panel with
 * play, float play, seek bar, time text and fullscreen button. playVideo starts playback. Once the
 * player is prepared, it wires taps that toggle the panel, a progress update every second, play
 * and pause, seeking, and an animated switch between the saved inline geometry and the real screen
 * size. mFullScreen and mForceFullScreen are inherited state read by isFullScreen. When fullscreen
 * is forced at construction, the toggle is hidden and the view is sized to the screen.
 */
package com.evsanor.pressreader.android.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsanor.pressreader.android.R;
import com.evsanor.pressreader.android.core.configuration.GlobalConfiguration;

@SuppressLint("ViewConstructor")
public class VideoView extends BaseVideoView {
    /**
     * Milliseconds the control panel stays visible after a tap before it is hidden.
     */
    public final static int CONTROL_PANEL_HIDE_DELAY = 3000;
    /**
     * Length of the expand or collapse animation, in milliseconds.
     */
    private final static int ANIMATION_DURATION = 350;

    private ImageView mPlayButton;
    private ImageView mFullScreenButton;
    private ImageView mFloatPlayButton;
    private TextView mProgressText;
    private SeekBar mProgressSeekBar;
    private LinearLayout mControlPanel;
    private android.widget.VideoView mVideoView;

    /**
     * Inline margins and size saved on expand and restored on collapse; null until the first
     * expand.
     */
    private FrameLayout.LayoutParams mViewParams;

    /**
     * Shows the current position as text and as seek progress, then posts itself again after 1000
     * ms to repeat.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            mProgressText.setText(formatTime(mVideoView.getCurrentPosition()));
            mProgressSeekBar.setProgress(mVideoView.getCurrentPosition());
            mProgressSeekBar.postDelayed(mUpdateRunnable, 1000);  
        }
    };

    /**
     * Scheduled CONTROL_PANEL_HIDE_DELAY ms after a tap shows the panel.
     */
    private Runnable mAutoHideRunnable = new Runnable() {
        @Override
        public void run() {
            mControlPanel.setVisibility(GONE);
        }
    };

    public VideoView(Context context, boolean isFullScreen) {
        super(context);

        // Stored before initView so that playVideo can read it to size the view to the screen.
        mForceFullScreen = isFullScreen;

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

        // Inflated into this view, so the findViewById calls below find its children.
        layoutInflater.inflate(R.layout.video_view, this);
        
        mVideoView = (android.widget.VideoView) findViewById(R.id.video_view);
        mControlPanel = (LinearLayout) findViewById(R.id.control_panel);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mProgressSeekBar = (SeekBar) findViewById(R.id.progress_seekbar);
        mPlayButton = (ImageView) findViewById(R.id.play);
        mFullScreenButton = (ImageView) findViewById(R.id.full_screen);
        mFloatPlayButton = (ImageView)findViewById(R.id.float_play);
    }

    @Override
    public void playVideo(String path) {
        // Playback starts at once, but the controls are wired only in onPrepared, where the
        // MediaPlayer and its duration are available.
        mVideoView.setVideoPath(path);
        mVideoView.requestFocus();
        mVideoView.start();
        
        mFloatPlayButton.setVisibility(GONE);
        
        mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_DOWN toggles the panel. Showing it schedules the auto-hide;
                        // hiding it cancels any pending auto-hide so a stale one does not fire
                        // later.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (mControlPanel.getVisibility() == GONE) {
                                mControlPanel.setVisibility(VISIBLE);
                                mControlPanel.postDelayed(mAutoHideRunnable, CONTROL_PANEL_HIDE_DELAY);
                            }
                            else {
                                mControlPanel.setVisibility(GONE);
                                mControlPanel.removeCallbacks(mAutoHideRunnable);
                            }
                        }

                        // Consumes touches only in fullscreen; when inline, events pass on to
                        // other views.
                        return mFullScreen;
                    }
                });
                
                // The range is in milliseconds, so progress equals position. For example, a 90000
                // ms video gives max 90000, and the text ends at "1:30".
                mProgressSeekBar.setMax(mediaPlayer.getDuration());
                
                mProgressSeekBar.postDelayed(mUpdateRunnable, 1000);
                mPlayButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If playing, it pauses, shows the play icon and reveals the float button;
                        // otherwise it resumes.
                        if (mediaPlayer.isPlaying()) {
                            mPlayButton.setImageResource(android.R.drawable.ic_media_play);
                            mVideoView.pause();
                            mFloatPlayButton.setVisibility(VISIBLE);
                        } else {
                            resumePlayback();
                        }
                    }

                });

                mFloatPlayButton.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        resumePlayback();
                    }
                });
                
                mFullScreenButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Assumes the parent uses FrameLayout.LayoutParams; any other type fails
                        // the cast.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

                        ValueAnimator animator = createAnimator();
                        Point size = GlobalConfiguration.getRealScreenSize(getContext());

                        if (!mFullScreen) {
                            expandAnimated(layoutParams, animator, size);
                        } else {
                            collapseAnimated(layoutParams, animator, size);
                        }

                        // The flag flips as soon as the animation starts, not when it ends.
                        mFullScreen = !mFullScreen;
                    }
                });

                mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
                    {
                        // Only user drags seek. setProgress from the update runnable reports
                        // fromUser false, so it does not trigger a seek.
                        if (fromUser) {
                            mediaPlayer.seekTo(progress);
                        }
                    }
                }); 
            }

            // Shared by the play button and the float button, so both resume the same way.
            private void resumePlayback() {
                mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
                mVideoView.start();
                mFloatPlayButton.setVisibility(GONE);
            }
        });

        // In forced fullscreen the toggle is hidden, so no collapse can run, and the view is
        // placed at the origin at the real screen size.
        if (mForceFullScreen) {
            mFullScreenButton.setVisibility(GONE);
            mFullScreen = true;

            Point p = GlobalConfiguration.getRealScreenSize(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(p.x, p.y);
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;

            setLayoutParams(layoutParams);

        }

    }

    /**
     * Reached only after an expand has filled mViewParams. As the value goes from 0 to 1, the
     * margins grow from 0 to the saved ones and the size shrinks from screen to saved. For
     * example, with a 1080 px screen, a saved width of 540 and a value of 0.5, the width is 1080 -
     * 270 = 810.
     */
    private void collapseAnimated(final FrameLayout.LayoutParams layoutParams, final ValueAnimator animator, final Point size) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animator.getAnimatedValue();

                layoutParams.leftMargin = (int) (mViewParams.leftMargin * value);
                layoutParams.topMargin = (int) (mViewParams.topMargin * value);
                layoutParams.width = size.x - (int)((size.x - mViewParams.width)* value);
                layoutParams.height = size.y - (int)((size.y - mViewParams.height) * value);

                setLayoutParams(layoutParams);
            }
        });

        mFullScreenButton.setImageResource(R.drawable.am_fullscreen);
        animator.start();
    }

    private void expandAnimated(final FrameLayout.LayoutParams layoutParams, final ValueAnimator animator, final Point size) {
        // Allocated once and reused; its fields are overwritten on each expand so that the latest
        // inline geometry is restored.
        if(mViewParams == null) {
            mViewParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
        }

        mViewParams.leftMargin = layoutParams.leftMargin;
        mViewParams.topMargin = layoutParams.topMargin;
        mViewParams.width = layoutParams.width;
        mViewParams.height = layoutParams.height;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animator.getAnimatedValue();

                // Margins shrink to 0 while the size grows to the screen. For example, with
                // leftMargin 100 at a value of 0.25, the margin is 100 - 25 = 75.
                layoutParams.leftMargin = mViewParams.leftMargin - (int) (mViewParams.leftMargin * value);
                layoutParams.topMargin = mViewParams.topMargin - (int) (mViewParams.topMargin * value);
                layoutParams.width = mViewParams.width + (int)((size.x - mViewParams.width) * value);
                layoutParams.height = mViewParams.height + (int)((size.y - mViewParams.height) * value);

                setLayoutParams(layoutParams);
            }
        });

        mFullScreenButton.setImageResource(R.drawable.am_fullscreen_collapse);
        animator.start();
    }

    @Override
    public boolean isFullScreen() {
        // True when fullscreen was forced at construction or has been toggled on.
        return mForceFullScreen || mFullScreen;
    }

    @NonNull
    private ValueAnimator createAnimator() {
        // A fresh single-run animator from 0 to 1 is built for each click, so update listeners
        // never pile up on one animator.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setRepeatCount(0);
        return animator;
    }

    @Override
    public void stopVideo(ViewGroup container) {
        mVideoView.stopPlayback();
    }

    @Override
    public void adjustPosition(RectF r) {
    }

    public String formatTime(int milliseconds) {
        // Minutes do not wrap at hours. For example, 3725000 ms gives 62 minutes and 3725 % 60 = 5
        // seconds, shown as "62:05".
        int minutes = milliseconds / (60 * 1000);
        int seconds = milliseconds / 1000 % 60;
        return String.format("%d:%02d", minutes, seconds);
    }
}
