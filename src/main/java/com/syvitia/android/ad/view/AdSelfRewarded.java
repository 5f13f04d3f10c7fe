/*
 * Shows a self-served rewarded video ad inside a caller-supplied parent, counts down over the
 * video and grants a reward. show stores the position and parent, initViews inflates the layout
 * and swaps this view into the parent, and getSelfAdData builds the player for sub_type 1. The
 * first ready state starts a countdown of duration seconds. The countdown's onFinish, reached
 * either by the timer or directly at the end of playback, reports, grants the reward and replaces
 * the countdown with a close button. close tears the ad down and grants the reward if onFinish
 * never ran; rewardGiven limits each view to one grant.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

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
import com.syvitia.android.ad.common.CountDownTimer;
import com.syvitia.android.ad.common.MediaPlay;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdImage;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.AgentApi;
import com.cylerix.android.keepsecure.R;
import com.youth.banner.Banner;

import java.util.List;
import java.util.UUID;

public class AdSelfRewarded extends BaseView {
    private static String TAG = "AdRewarded";

    private ImageView iconImage;
    private TextView titleText;
    private TextView contentText;
    private Button ctaButton;
    private Banner bannerView;
    private ViewGroup bottomLayout;
    private PlayerView playerView;
    private ProgressBar progressBar;
    private TextView countdownText;
    private ImageView soundButton;

    private ViewGroup parentLayout;

    private SimpleExoPlayer player;
    /**
     * Mirrors the sound toggle. It starts as the AdUtils getEnabled value and flips on each click
     * of the sound button.
     */
    private boolean muted = false;
    /**
     * Volume saved before muting so that unmuting can restore it; it stays 0.0 until the first
     * mute.
     */
    private float savedVolume = 0.0F;
    /**
     * Countdown length in seconds, taken from adInfo and set only for sub_type 1. The timer runs
     * for duration * 1000.
     */
    private int duration;
    private CountDownTimer countDownTimer;
    private boolean countdownFinished;
    /**
     * Set by the early-close click so that a later onStart does not resume playback; cleared
     * whenever setPlay(true) runs.
     */
    private boolean closedByUser = false;

    /**
     * Set in onFinish, or in close when it grants. It guards the report and reward there, and
     * keeps close and onFinish from granting again once either has run.
     */
    private boolean rewardGiven = false;


    private void getSelfAdData() {
        // Only sub_type 1 gets media and a player. Other values leave the views untouched but
        // still schedule impression checks.
        if (adInfo.getSub_type() == 1) {

            String videoUrl = adInfo.getVideoUrl();

            duration = adInfo.getDuration();

            bottomLayout.setVisibility(VISIBLE);
            playerView.setVisibility(VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            final Context context = UIUtil.getValidContext(getContext());
            // A null context returns before the player is built and before impression checks are
            // scheduled, which leaves the progress bar showing.
            if (null == context) return;
            String domain = Contrl.getSplashResponse(context);

            Glide.with(context).load(UIUtil.joinUrl(domain, adInfo.getIcon())).into(iconImage);
            titleText.setText(adInfo.getTitle());
            contentText.setText(adInfo.getContent());
            ctaButton.setText(adInfo.getButton_content());
            String url = videoUrl;
            Uri uri = Uri.parse(UIUtil.joinUrl(domain, url));
            /// 创建播放器
            player = MediaPlay.createPlayer(context, playerView, uri, playerListener);
            // The current volume is saved before zeroing so that the sound button can restore it
            // later.
            muted = AdUtils.getInstance().getEnabled();
            if (muted) {
                savedVolume = player.getVolume();
                player.setVolume(0);
            }
            // A tap anywhere on frame_layout also goes to the CTA handler.
            findViewById(R.id.frame_layout).setOnClickListener(this::onCtaClick);
        }
        scheduleImpressionChecks(this);
    }

    public AdSelfRewarded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSelfRewarded(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdSelfRewarded(Activity activity, SelfAdInfo adInfo, UUID adUuid, IGoogleAdmob admobListener) {
        super(activity, adInfo, adUuid, admobListener);
    }


    @Override
    public LifeListener getLifeListener() {
        return new LifeListener() {

            @Override
            public void onDestroy() {
                Log.d(TAG, "onDestroy");

            }

            @Override
            public void onResume() {
                Log.d(TAG, "onResume");

            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
                // A user who chose to close early keeps the video paused on return.
                if (!closedByUser) {
                    setPlay(true);
                }
            }

            @Override
            public void onStop() {
                Log.d(TAG, "onStop");
                // Pauses both the player and the timer, so the countdown cannot finish while the
                // activity is stopped.
                setPlay(false);
            }
        };
    }

    public void setPlay(boolean palyer) {

        // The player is toggled only when its state differs. The timer part is skipped until the
        // first ready state has created the timer.
        if (player != null && player.getPlayWhenReady() != palyer) {
            player.setPlayWhenReady(palyer);
        }
        if (null != countDownTimer) {
            if (palyer) {
                // Resuming clears the early-close mark, so the next onStart resumes play again.
                closedByUser = false;
                countDownTimer.start();
            } else {
                countDownTimer.cancel();
            }
        }

    }

    private void initViews() {
        // With no adInfo, the parent is hidden and nothing is inflated or looked up.
        if (adInfo == null) {
            parentLayout.setVisibility(GONE);
            return;
        }
        // Inflates into this view; the lines below then replace whatever the parent held with this
        // view.
        RelativeLayout.inflate(getContext(), R.layout.activity_rewardedad, this);

        frameLayout = findViewById(R.id.frame_layout);
        parentLayout.removeAllViews();
        parentLayout.addView(this);
        parentLayout.setVisibility(View.VISIBLE);

        iconImage = findViewById(R.id.icon);
        countdownText = findViewById(R.id.tv_countdown);
        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.progressBar);
        bottomLayout = findViewById(R.id.bottom_layout);
        titleText = findViewById(R.id.primary);
        contentText = findViewById(R.id.secondary);
        ctaButton = findViewById(R.id.cta);
        bannerView = findViewById(R.id.viewpager);
        soundButton = findViewById(R.id.img_sound);

        // The views must be looked up first, because getSelfAdData writes into them.
        getSelfAdData();

        // The countdown label doubles as the early-close button.
        countdownText.setOnClickListener(this::onEarlyCloseClick);
        findViewById(R.id.cta).setOnClickListener(this::onCtaClick);

    }

    public void onCloseClick(View v) {
        openLink(4);
    }

    public void onEarlyCloseClick(View v) {
        Log.e(TAG, "未看完广告，关闭，弹窗");
        closedByUser = true;
        // Passes false to closeRewarded. This handler does not call close itself.
        admobListener.closeRewarded(this, false);
    }

    public void onCtaClick(View v) {
        openLink(4);
    }

    public void show(int position, ViewGroup parentLayout) {
        // Entry point of this view. parentLayout must be non-null, since initViews and close use
        // it without checks.
        this.position = position;
        this.parentLayout = parentLayout;
        initViews();
    }

    private void grantReward() {
        // Uses the fixed arguments 4, position and 0, and is skipped when no listener is set.
        if (admobListener != null) {
            admobListener.onUserEarnedReward(4, position, 0);
        }
    }

    Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            Log.i(TAG, "onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            Log.i(TAG, "onTracksChanged");

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i(TAG, "onLoadingChanged");
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            switch (playbackState) {
                case SimpleExoPlayer.STATE_IDLE:
                    Log.i(TAG, "ExoPlayer idle!");
                    break;
                case SimpleExoPlayer.STATE_BUFFERING:
                    Log.i(TAG, "Playback buffering!");
                    break;
                case SimpleExoPlayer.STATE_READY:
                    // Every ready state hides the progress bar, but startCountdown builds and
                    // starts the timer only once. Ready states that follow buffering add nothing
                    // more.
                    progressBar.setVisibility(GONE);
                    startCountdown();
                    break;
                case SimpleExoPlayer.STATE_ENDED:
                    Log.i(TAG, "Playback ended!");
                    // Ending playback finishes the countdown at once, so the reward arrives at
                    // whichever comes first, the video end or the timer end. setPlay(false) then
                    // cancels the timer.
                    if (null != countDownTimer) {
                        countDownTimer.onFinish(0);

                    }
                    setPlay(false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int shuffleModeEnabled) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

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

    private void startCountdown() {
        // The null check makes this run once per view, so the sound button appears only after the
        // first ready state.
        if (null == countDownTimer) {

            soundButton.setVisibility(VISIBLE);
            soundButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unmuting restores the saved volume; muting saves the current volume before
                    // zeroing it. Each branch also swaps the icon.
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
            });

            // Runs for duration seconds with one-second ticks; for example, a duration of 15 gives
            // 15000 and 1000.
            countDownTimer = new CountDownTimer(duration * 1000, 1000) {
                @Override
                public void onFinish(long nanos) {
                    // The nanos argument is ignored; the ended state calls this method with 0.
                    if (!rewardGiven) {
                        rewardGiven = true;
                        // Reported here with a last argument of 1, while close reports with 0.
                        AgentApi.reportExcitation(getContext(), adInfo, adUuid, position, AgentApi.flagFalse, null, 1);
                        soundButton.setVisibility(GONE);
                        countdownText.setVisibility(GONE);
                        countdownFinished = true;

                        findViewById(R.id.img_close).setVisibility(VISIBLE);
                        // Here this is the anonymous timer, not the view, so the close click goes to
                        // the timer's own dismissAd (and a banner click to its
                        // closeWithType.
                        findViewById(R.id.img_close).setOnClickListener(this::dismissAd);
                        List<SelfAdImage> imageList = adInfo.getImageList();
                        // With at least one image, the player is hidden and a banner of the images
                        // starts playing. Without images, the player stays visible.
                        if (imageList != null && imageList.size() > 0) {
                            playerView.setVisibility(GONE);
                            bannerView.setVisibility(VISIBLE);
                            bannerView.setBannerStyle(1);
                            bannerView.setImageLoader(new GlideImageLoader());
                            bannerView.setImages(imageList);
                            bannerView.setIndicatorGravity(6);
                            bannerView.setDelayTime(2000);
                            //通过这两个方法来控制轮播进行和停止： banner.start() , banner.stopAutoPlay()
                            bannerView.start();
                            bannerView.setOnBannerListener(this::closeWithType);

                        }
                        // Granted after the close button and banner are set up, whichever path
                        // reached onFinish.
                        grantReward();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Duration minus the whole seconds left, computed with integer division. With
                    // a duration of 15 and 12500 left, 12500 / 1000 is 12, so time is 3 and the
                    // label shows 3s. Zero or negative values leave the label unchanged.
                    int time = (int) (duration - millisUntilFinished / 1000);
                    if (time > 0) {
                        String text = String.valueOf(time);

                        countdownText.setText(text + "s");
                    }
                }

                public void dismissAd(View v) {
                    // Passes true to closeRewarded, then runs the view's close.
                    admobListener.closeRewarded(AdSelfRewarded.this, true);
                    close();
                }

                public void closeWithType(int type) {
                    // The type argument is ignored; every banner click calls openLink with 4.
                    openLink(4);
                }
            };

            countDownTimer.start();

        }
    }

    @Override
    public boolean close() {
        // Removes this view and hides the parent; the parent must have been set by show.
        parentLayout.removeView(this);
        parentLayout.setVisibility(GONE);
        if (player != null) {
            player.release();
        }
        reportImpression();
        if (null != countDownTimer) {
            countDownTimer.updateElapsed();
            countDownTimer.cancel();

        }
        // 未看完激励视频就关闭时，也上报并发放奖励
        if (!rewardGiven) {
            AgentApi.reportExcitation(getContext(), adInfo, adUuid, position, AgentApi.flagFalse, null, 0);
            rewardGiven = true;
            grantReward();

        }
        destroyed = true;
        return true;
    }
}
