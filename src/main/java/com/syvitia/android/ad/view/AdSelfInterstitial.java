/*
 * Presents a full-screen self-served interstitial, either an ExoPlayer video or a still image,
 * inside the host activity's layout_reward container. start must be called first. It stores the
 * position and activity, then initViews inflates the layout, attaches this view and has
 * getSelfAdData load the media. A CountDownTimer shows the seconds left and, when it ends, reveals
 * a close button. close tears down the timer, container, player and activity and reports the
 * impression, while the LifeListener plays, pauses and releases the player with the host
 * lifecycle.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.syvitia.android.ad.common.MediaPlay;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.cylerix.android.keepsecure.R;

import java.util.UUID;

/**
 * 插屏广告进入界面
 */

public class AdSelfInterstitial extends BaseView {

    private ImageView imageView;
    private TextView countdownText;
    private CountDownTimer countDownTimer;

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds for video ads, read from the ad info and used once the player
     * reports it is ready.
     */
    private int duration;

    private ViewGroup rewardContainer;

    /**
     * Activity passed to start; close finishes it.
     */
    private Activity activity;
    private static String LOG_TAG = "AdInterstitial";

    public AdSelfInterstitial(Context context, SelfAdInfo selfAdInfo, UUID adid, IGoogleAdmob adAdmob) {
        super(context, selfAdInfo, adid, adAdmob);
    }

    public AdSelfInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSelfInterstitial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void getSelfAdData() {
        //自插屏广告
        Context context = UIUtil.getValidContext(getContext());
        if (context == null) {
            return;
        }
        String videoUrl = adInfo.getVideoUrl();
        // A non-empty video URL wins; the image URL is only checked when there is no video.
        if (!TextUtils.isEmpty(videoUrl)) {//视频广告
            duration = adInfo.getDuration();
            playerView.setVisibility(View.VISIBLE);
            // A value starting with http is used as is; any other value is appended to the base
            // from the splash response.
            Uri videoUri = Uri.parse(videoUrl.startsWith("http") ? videoUrl : Contrl.getSplashResponse(context) + videoUrl);
            // The spinner stays visible until the listener sees STATE_READY.
            progressBar.setVisibility(VISIBLE);
            player = MediaPlay.createPlayer(context, playerView, videoUri, playerListener);
            //  静音
            if (AdUtils.getInstance().getEnabled()) {
                player.setVolume(0.0f);
            }

            // The thumbnail is preloaded so it can replace the video quickly when playback ends.
            MediaPreloadUtils.preloadImage(context, Contrl.getSplashResponse(context) + adInfo.getThumb());

        } else {//图片广告
            String imageUrl = adInfo.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                imageView.setVisibility(View.VISIBLE);
                Context validContext = UIUtil.getValidContext(context);
                if (validContext != null) {
                    String url = UIUtil.joinUrl(Contrl.getSplashResponse(validContext), imageUrl);
                    Glide.with(validContext).load(url).into(imageView);
                }
                // Image ads start the countdown at once, while video ads wait for the player to
                // become ready.
                startCountdown(adInfo.getDuration());
            }
        }
        //  界面统一点击事件
        findViewById(R.id.frame_layout).setOnClickListener(this::onAdClick);
        //  计时上报展示的曝光
        scheduleImpressionChecks(this);
    }


    //  开始播放或暂停
    private void setPlayPause(boolean play) {
        // Does nothing before a video player exists or after it has been released.
        if (player != null) {
            player.setPlayWhenReady(play);
        }
    }

    @Override
    public LifeListener getLifeListener() {
        // A new listener is returned on each call; it plays on start, pauses on stop, and on
        // destroy cancels the timer and releases the player.
        return new LifeListener() {
            @Override
            public void onStart() {
                Log.d(LOG_TAG, "onStart");
                setPlayPause(true);
            }

            @Override
            public void onStop() {
                Log.d(LOG_TAG, "onStop");
                setPlayPause(false);
            }

            @Override
            public void onResume() {
                Log.d(LOG_TAG, "onResume");
            }

            @Override
            public void onDestroy() {
                Log.d(LOG_TAG, "onDestroy");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (player != null) {
                    player.stop();
                    player.release();
                    // Nulling the player lets both close and onDestroy run without releasing it
                    // twice, since each checks for null first.
                    player = null;
                }
            }
        };
    }

    private void initViews() {
        // Without ad info the reward container is hidden and nothing is inflated.
        if (adInfo == null) {
            if (rewardContainer != null) {
                rewardContainer.setVisibility(View.GONE);
            }
            return;
        }

        // Inflates into this view, which is then added as the only child of the reward container.
        RelativeLayout.inflate(getContext(), R.layout.activity_interstitialad, this);
        //获取控件  添加到一起
        frameLayout = findViewById(R.id.frame_layout);
        if (rewardContainer != null) {
            rewardContainer.removeAllViews();
            rewardContainer.setVisibility(VISIBLE);
            rewardContainer.addView(this);
        }
        //  初始化控件
        imageView = (ImageView) findViewById(R.id.av_img);
        countdownText = (TextView) findViewById(R.id.tv_countdown);

        playerView = (PlayerView) findViewById(R.id.player_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //  加载广告数据
        getSelfAdData();

        // 为倒计时文字添加点击事件
        countdownText.setOnClickListener(this::onCloseClick);
    }


    /**
     * On ad click.
     *
     * @param view the view
     */
    public void onAdClick(View view) {
        openLink(2);
    }

    /**
     * 关闭按钮
     *
     * @param view the view
     */
    public void onCloseClick(View view) {
        close();
    }

    @Override
    public boolean close() {
        // Teardown order is timer, container, listener, player, then the activity; destroyed is
        // set and the impression reported last.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (rewardContainer != null) {
            rewardContainer.removeView(this);
            rewardContainer.setVisibility(GONE);
        }
        if (admobListener != null) {
            // The listener receives the code 2 and the position stored by start.
            admobListener.close(2, position);
        }
        if (player != null) {
            setPlayPause(false);
            player.stop();
            player.release();
            player = null;
        }
        if (activity != null) {
            activity.finish();
        }

        destroyed = true;
        reportImpression();
        return true;
    }

    public void start(int position, Activity activity) {
        this.position = position;
        this.activity = activity;
        // The container is looked up in the given activity; if it lacks layout_reward, the view is
        // still inflated but never attached.
        rewardContainer = activity.findViewById(R.id.layout_reward);
        initViews();
    }

    /**
     * 播放监听
     */
    Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                //  表示状态空闲，没有加载任何文件，或者播放失败了
                case Player.STATE_IDLE:
                    Log.i(LOG_TAG, "ExoPlayer idle!");
                    break;
                //  表示播放器正在缓冲
                case Player.STATE_BUFFERING:
                    Log.i(LOG_TAG, "Playback buffering!");
                    break;
                //  表示可以从当前位置立即播放
                case Player.STATE_READY:
                    // Ready can be reached again after buffering; startCountdown ignores repeat
                    // calls because the timer already exists.
                    progressBar.setVisibility(GONE);
                    startCountdown(duration);
                    break;
                //  表示播放完成
                case Player.STATE_ENDED:
                    Log.i(LOG_TAG, "Playback ended!");
                    // On end the player is paused and, if the ad has a thumbnail, the video is
                    // swapped for that image, loaded from the splash base plus the thumbnail path.
                    setPlayPause(false);

                    String thumb = adInfo.getThumb();
                    if (!TextUtils.isEmpty(thumb)) {
                        //  切换为缩略图
                        imageView.setVisibility(View.VISIBLE);
                        playerView.setVisibility(View.GONE);
                        Context context = UIUtil.getValidContext(getContext());
                        if (context != null) {
                            Glide.with(context).load(Contrl.getSplashResponse(context) + thumb).into(imageView);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do nothing.
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Do nothing.
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        @Override
        public void onSeekProcessed() {
            // Do nothing.
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Do nothing.
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            // Do nothing.
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }
    };

    private void startCountdown(int duration) {
        if (countDownTimer == null) {
            // Example: duration 5 gives a 5000 ms timer ticking each second; integer division
            // truncates, so 4300 ms left shows 4s. Only the first call creates and starts a timer.
            countDownTimer = new CountDownTimer(1000 * duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String second = String.valueOf((int) (millisUntilFinished / 1000));
                    countdownText.setText(second + "s");
                }

                @Override
                public void onFinish() {
                    // At zero the countdown text gives way to the close image, whose click also
                    // calls close.
                    countdownText.setVisibility(GONE);
                    findViewById(R.id.img_close).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_close).setOnClickListener(view -> AdSelfInterstitial.this.close());
                }
            };
            countDownTimer.start();
        }
    }


}
