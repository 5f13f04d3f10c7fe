/*
 * Shows a full-screen self-hosted splash ad inside the host activity's reward container. It plays
 * a video when the ad has one and an image otherwise. setup stores the slot position and activity
 * and then builds the view, so it must run first; building inflates the layout, loads the media,
 * applies the optional theme and starts show reporting. A countdown of at least three seconds ends
 * by revealing the close button, and close refuses to run while that button is GONE. Playback
 * follows the host's start and stop events, and the player is released on destroy or close.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.MediaPlay;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.model.SplashTheme;
import com.cylerix.android.keepsecure.R;

import java.util.UUID;

public class AdSelfSplashView extends BaseView {

    private static String TAG = "AdSelfSplash";
    private SimpleExoPlayer player;
    private ProgressBar loadingProgress;
    private ImageView soundButton;
    /**
     * True while this view has zeroed the player volume; starts from AdUtils' enabled flag and is
     * flipped by toggleMute.
     */
    private boolean muted = false;
    /**
     * Volume captured just before muting so that unmuting can restore it instead of guessing a
     * level.
     */
    private float savedVolume = 0.0f;
    private PlayerView playerView;
    protected ViewGroup layoutReward;
    private ImageView adImage;
    private ProgressBar waitProgress;
    private ImageView closeButton;
    /**
     * Seconds to wait before the close button appears; raised to 3 when the ad asks for less.
     */
    private int countDown;
    /**
     * Created by the first startCountDown call only; cancelled on close and on destroy.
     */
    private CountDownTimer countDownTimer;
    protected Activity activity;

    public AdSelfSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSelfSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdSelfSplashView(Context context, SelfAdInfo adInfo, UUID adUuid, IGoogleAdmob listener) {
        super(context, adInfo, adUuid, listener);
    }

    /**
     * Chooses video over image: a non-empty video URL wins, and the image is used only when it is
     * empty. The video branch defers the countdown until the player reports READY or an error; the
     * image branch starts it at once because there is no playback to wait for.
     */
    private void getSelfAdData() {
        String videoUrl = adInfo.getVideoUrl();
        if (!TextUtils.isEmpty(videoUrl)) {
            countDown = adInfo.getCount_down();
            playerView.setVisibility(VISIBLE);
            // Relative video paths get the string from Contrl.getSplashResponse prepended;
            // absolute http or https URLs are used unchanged.
            if (!videoUrl.startsWith("http")) {
                videoUrl = Contrl.getSplashResponse(getContext()) + videoUrl;
            }
            Uri uri = Uri.parse(videoUrl);
            loadingProgress.setVisibility(VISIBLE);
            player = MediaPlay.createPlayer(getContext(), playerView, uri, playerListener);
            soundButton.setVisibility(VISIBLE);
            soundButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMute();
                }
            });
            // When starting muted, the current volume is saved before zeroing it, so the first
            // toggleMute restores the real level rather than 0.
            muted = AdUtils.getInstance().getEnabled();
            if (muted) {
                savedVolume = player.getVolume();
                player.setVolume(0);
                soundButton.setImageDrawable(getResources().getDrawable(R.drawable.muted));

            } else {
                soundButton.setImageDrawable(getResources().getDrawable(R.drawable.speak));
            }
        } else {
            String url = adInfo.getImageUrl();
            if(!TextUtils.isEmpty(url)){
                adImage.setVisibility(View.VISIBLE);

                Context validContext = UIUtil.getValidContext(getContext());
                if(validContext != null) {
                    Glide.with(validContext).load(UIUtil.joinUrl(Contrl.getSplashResponse(validContext), url)).into(adImage);
                }
                countDown = adInfo.getCount_down();
            }
            // Example: count_down 1 gives a 3 second wait. With an empty image URL, countDown
            // keeps its default 0 and also becomes 3, so the ad can always be closed.
            if (countDown < 3) {
                countDown = 3;
            }
            startCountDown(countDown);
        }
        // A tap anywhere on the ad frame opens the ad link with click type 5.
        findViewById(R.id.frame_layout).setOnClickListener(this::onAdClick);
        // Runs after the media is chosen, so the immediate show report and the delayed visibility
        // checks start together with the ad.
        scheduleImpressionChecks(this);
    }

    private void setPlayPause(boolean play) {
        if (player != null) {
            player.setPlayWhenReady(play);
        }
    }

    /**
     * Each call builds a new listener. Play and pause go through setPlayPause, which does nothing
     * once onDestroy has set player to null.
     */
    @Override
    public LifeListener getLifeListener() {
        return new LifeListener() {
            @Override
            public void onDestroy() {
                Log.d(TAG, "onDestroy");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (player != null) {
                    player.release();
                    player = null;
                }
            }

            @Override
            public void onResume() {
                Log.d(TAG, "onResume");
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
                setPlayPause(true);
            }

            @Override
            public void onStop() {
                Log.d(TAG, "onStop");
                setPlayPause(false);
            }
        };
    }

    /**
     * Only setup calls this, because it needs layoutReward and activity set first.
     */
    private void initView() {
        // Without ad data nothing is inflated; the reward container is just hidden.
        if (adInfo == null) {
            if (layoutReward != null) {
                layoutReward.setVisibility(GONE);
            }
            return;
        }

        RelativeLayout.inflate(getContext(), R.layout.view_self_splash, this);
        frameLayout = findViewById(R.id.frame_layout);
        // Makes this view the only child of the activity's reward container, shown over a
        // transparent background.
        if (layoutReward != null) {
            layoutReward.removeAllViews();
            layoutReward.setVisibility(View.VISIBLE);
            layoutReward.setBackgroundColor(getResources().getColor(R.color.transparent));
            layoutReward.addView(this);
        }
        adImage = findViewById(R.id.av_img);
        playerView = findViewById(R.id.player_view);
        loadingProgress = findViewById(R.id.progressBar);
        soundButton = findViewById(R.id.img_sound);
        closeButton = findViewById(R.id.img_close);
        waitProgress = findViewById(R.id.pb_wait);

        // Must follow the findViewById calls above, since loading the ad uses playerView, adImage,
        // soundButton and the progress bars.
        getSelfAdData();

        ImageView icon = findViewById(R.id.icon);
        TextView primary = findViewById(R.id.primary);
        TextView secondary = findViewById(R.id.secondary);
        View splashRoot = findViewById(R.id.splash_root);
        SplashTheme splashTheme = adInfo.splashTheme;
        if (splashTheme != null) {

            Drawable background = splashTheme.background;
            if (background != null) {
                ViewCompat.setBackground(splashRoot, background);
            }
            FrameLayout layoutAppLayout = findViewById(R.id.layout_top);
            Drawable appLayoutBackground = splashTheme.appLayoutBackground;
            if (appLayoutBackground != null) {
                ViewCompat.setBackground(layoutAppLayout, appLayoutBackground);
            }
            // A custom view replaces the whole top area, so the icon, title and loading text are
            // left unfilled.
            if (splashTheme.customIconView != null) {
                layoutAppLayout.removeAllViews();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutAppLayout.addView(splashTheme.customIconView, layoutParams);
            } else {
                Context validContext = UIUtil.getValidContext(getContext());
                if (validContext != null) {
                    Glide.with(validContext).load(splashTheme.icon).into(icon);
                }
                primary.setText(splashTheme.title);
                secondary.setText(splashTheme.loading);
                // A colour of 0 means "not set", so the layout's own text colour stays.
                if (splashTheme.titleColor != 0) {
                    primary.setTextColor(splashTheme.titleColor);
                }
                if (splashTheme.loadingColor != 0) {
                    secondary.setTextColor(splashTheme.loadingColor);
                }
            }
        }

        // Relies on activity from setup; it makes the host window full-screen for the splash.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Swaps between saved volume and silence and keeps the icon in step. Only reachable from
     * soundButton, which is wired up only once a player exists.
     */
    private void toggleMute() {
        if (muted) {
            muted = false;
            player.setVolume(savedVolume);
            soundButton.setImageDrawable(getResources().getDrawable(R.drawable.speak));
        } else {
            muted = true;
            savedVolume = player.getVolume();
            player.setVolume(0);
            soundButton.setImageDrawable(getResources().getDrawable(R.drawable.muted));
        }

    }

    @Override
    public boolean close() {
        // Returns false until the countdown's onFinish makes the close button visible, so callers
        // cannot dismiss the ad early.
        if (closeButton.getVisibility() == GONE) {
            return false;
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        if(admobListener != null) {
            // Tells the listener the ad closed with type 5 and this slot's position.
            admobListener.close(5, position);
        }
        if (player != null) {
            setPlayPause(false);
            player.stop();
            player.release();
        }
        onClosed();

        // Set before reporting so that any delayed reportVisible calls still pending see it and
        // report nothing.
        destroyed = true;

        reportImpression();
        return true;
    }

    protected void onClosed() {
    }

    /**
     * Entry point after construction: stores position and activity, finds layout_reward in the
     * activity and builds the view.
     */
    public void setup(int position, Activity activity) {
        this.position = position;
        this.activity = activity;
        layoutReward = activity.findViewById(R.id.layout_reward);
        initView();
    }

    public void onAdClick(View view) {
        openLink(5);
    }

    /**
     * Ignores later calls, so a second READY state after buffering cannot restart the timer.
     * Example: second = 5 gives a 5000 ms timer with 1000 ms ticks, which are unused.
     */
    private void startCountDown(int second) {
        if(countDownTimer == null) {
            countDownTimer = new CountDownTimer(second * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // On expiry, swaps the wait spinner for an arrow close button and, with a
                    // theme, replaces the loading text with the theme's content text.
                    waitProgress.setVisibility(GONE);
                    closeButton.setVisibility(VISIBLE);
                    closeButton.setImageResource(R.drawable.ic_right_arrow_min);
                    SplashTheme splashTheme = adInfo.splashTheme;
                    if (splashTheme != null) {
                        TextView secondary = findViewById(R.id.secondary);
                        secondary.setText(splashTheme.content);
                        if(splashTheme.contentColor != 0) {
                            secondary.setTextColor(splashTheme.contentColor);
                        }
                    }
                    // From now on, tapping the go-app row closes the ad, which close allows
                    // because the button is now visible.
                    findViewById(R.id.rl_go_app).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close();
                        }
                    });
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Only state changes and errors matter here; every other callback is empty.
     */
    Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    Log.i(TAG, "Playback buffering!");
                    break;
                // At the end of the video, playback is paused and, if the ad has a thumbnail, the
                // player is hidden in favour of that still image.
                case Player.STATE_ENDED:
                    Log.i(TAG, "Playback ended!");
                    setPlayPause(false);
                    String stillURL = adInfo.getThumb();
                    if (!TextUtils.isEmpty(stillURL)) {
                        adImage.setVisibility(VISIBLE);
                        playerView.setVisibility(View.GONE);

                        Context validContext = UIUtil.getValidContext(getContext());
                        if(validContext != null) {
                            Glide.with(validContext).load(Contrl.getSplashResponse(validContext) + stillURL).into(adImage);
                        }
                    }
                    break;
                case Player.STATE_IDLE:
                    Log.i(TAG, "ExoPlayer idle!");
                    break;
                // The first READY starts the countdown with a floor of 3 seconds; later READY
                // states reach startCountDown but are ignored.
                case Player.STATE_READY:
                    loadingProgress.setVisibility(GONE);
                    if (countDown >= 3) {
                    } else {
                        countDown = 3;
                    }
                    startCountDown(countDown);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        // When playback fails, the countdown still starts, with at least 3 seconds, so the user
        // can close the ad.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e(TAG, "Playback error", error);
            loadingProgress.setVisibility(GONE);
            startCountDown(Math.max(countDown, 3));
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

}
