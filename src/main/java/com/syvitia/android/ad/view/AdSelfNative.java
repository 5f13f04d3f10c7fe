/*
 * Renders a self-served native ad into a caller-supplied parent layout and, for video media,
 * drives an ExoPlayer according to whether the view is visible. showAd picks a layout, and
 * renderContent inflates it into parentLayout. It then fills the title, description, CTA and icon
 * from adInfo, and for the first media entry either loads an image or creates a player. Two
 * sources report visibility, and both share the paused flag and end in setPlayPause: the activity
 * lifecycle listener, and a scroll listener registered in onAttachedToWindow. close tears
 * everything down. It is also reached when the view has lost its parent or the video player is
 * missing.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.syvitia.android.ad.glide.GlideRoundTransform;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdImage;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.view.nativetemplates.NativeTemplateStyle;
import com.cylerix.android.keepsecure.R;

import java.util.List;
import java.util.UUID;

public class AdSelfNative extends BaseView {
    private static String TAG = "AdSelfNative";

    /**
     * Stored and returned through the getters only; renderContent does not read it.
     */
    private int colorPrimaryId;

    /**
     * Template selector passed to renderContent as style: 1, the default, shows the small template
     * without media, and any other value shows the medium template with an image or video. Set it
     * before showAd for it to take effect.
     */
    private int adSize = 1;

    /**
     * Type of the first media entry, saved by renderContent: 0 stops rendering, 2 means video, and
     * any other value is shown as an image. setPlayPause acts only when it is 2.
     */
    private int mediaType;
    /**
     * Container the ad inflates into. It must be set with setParentLayout before showAd, because
     * renderContent clears it without a null check; close also uses its context to unregister the
     * lifecycle listener.
     */
    private ViewGroup parentLayout;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ImageView coverImage;
    /**
     * Thumbnail URL of a video ad. When it is non-empty, the ended state replaces the player with
     * this image.
     */
    private String thumbUrl;
    /**
     * Captured on attach so that the scroll listener can unregister from the same observer it was
     * added to.
     */
    private ViewTreeObserver scrollObserver;
    /**
     * True between the lifecycle's onStop and onStart. While it is set, setPlayPause forces a
     * pause whatever the visibility check says.
     */
    private boolean paused = false;

    public AdSelfNative(Context context, SelfAdInfo adInfo, UUID adUuid, IGoogleAdmob admobListener) {
        super(context, adInfo, adUuid, admobListener);
    }

    public AdSelfNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置播放还是暂停，播放器不存在时关闭广告
     */
    private void setPlayPause(boolean playWhenReady) {
        // Non-video ads and the small template have no player, so play and pause requests are
        // ignored rather than closing the ad.
        if (mediaType != 2 || null == playerView) return;
        Log.i(TAG, "setPlayPause type = " + mediaType + " mSimpleExoPlayer = " + player + " this = " + this);
        // A video ad whose player is missing is closed as a whole instead of being paused or
        // resumed.
        if (null == player) {
            close();
            return;
        }
        // The paused flag overrides the request. For example, after onStop, a scroll that finds
        // the view visible still ends with playWhenReady false.
        if (paused) playWhenReady = false;

        Log.i(TAG, "setPlayPause play = " + playWhenReady);
        if (null != player) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    public int getAdSize() {
        return adSize;
    }

    /**
     * 文字颜色
     */
    public int getColorPrimaryId() {
        return colorPrimaryId;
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
                // paused must be cleared before setPlayPause runs, otherwise the true request
                // below would be turned into false.
                paused = false;
                Log.d(TAG, "onStart");
                //首先判断是否在显示区域
                Rect currentViewRect = new Rect();
                // getGlobalVisibleRect returns true when any part of the view is visible in the
                // window; the rect it fills is not used.
                boolean isShowInMonitor = getGlobalVisibleRect(currentViewRect);
                //isShowInMonitor 为true表示在window里，否则不在
                if (isShowInMonitor) {
                    setPlayPause(true);
                } else {
                    setPlayPause(false);
                }
            }

            @Override
            public void onStop() {
                // Set before the pause so that later scroll callbacks also keep the video paused.
                paused = true;
                Log.d(TAG, "onStop");
                setPlayPause(false);
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Kept so that scrollListener can later remove itself from this same observer.
        scrollObserver = getViewTreeObserver();
        scrollObserver.addOnScrollChangedListener(scrollListener);

    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }

    public void setColorPrimaryId(int colorPrimaryId) {
        this.colorPrimaryId = colorPrimaryId;
    }

    public void setParentLayout(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setNativeTemplateStyle(NativeTemplateStyle styles) {

    }

    public void setTextColorPrimaryId(int colorPrimaryId) {

    }


    /**
     * Close clicks and CTA clicks are handled alike; both pass 3 to openLink.
     */
    public void onCloseClick(View v) {
        openLink(3);
    }

    public void onCtaClick(View v) {
        openLink(3);
    }


    public void showAd(int topViewId, int layoutId, int cornerRadius) {
        // The view id goes into the inherited position field. A null adInfo skips rendering
        // entirely, and a layoutId of 0 falls back to view_native_self.
        position = topViewId;
        if (adInfo != null) {
            if (layoutId == 0) {
                renderContent(R.layout.view_native_self, adSize, cornerRadius);
            } else {
                renderContent(layoutId, adSize, cornerRadius);
            }
        }
    }

    public void showLayout(int topViewId) {
        // Uses the default layout with a corner radius of 0 for the icon transform.
        showAd(topViewId, R.layout.view_native_self, 0);
    }

    private void renderContent(int layoutId, int style, int cornerRadius) {

        // Old content is dropped first, so repeated showAd calls replace the ad instead of
        // stacking ads.
        parentLayout.removeAllViews();
        final Context context = UIUtil.getValidContext(getContext());
        // Without a valid context nothing is inflated, and parentLayout is left empty.
        if (null == context) return;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a root is passed, inflate attaches the layout to parentLayout and returns
        // parentLayout itself. view and the parent are therefore the same object below.
        View view = inflater.inflate(layoutId, parentLayout);
        List<SelfAdImage> media_list = adInfo.getMedia_list();
        // -1 marks a missing list; the count is only logged.
        int imgCount = null == media_list ? -1 : media_list.size();
        Log.i(TAG, "showSelfNativeContent  this = " + this + imgCount);
        // Only the first media entry is used. With no entries, or with a type of 0 below, the
        // templates and texts are left untouched and no impression checks are scheduled.
        if (null == media_list || media_list.isEmpty()) return;
        SelfAdImage image = media_list.get(0);
        this.mediaType = image.getType();
        if (0 == mediaType) return;
        // Style 1 shows the small template and any other value shows the medium one. frameLayout
        // is the inherited field that all later lookups go through.
        if (style == 1) {
            view.findViewById(R.id.self_template_small).setVisibility(View.VISIBLE);
            view.findViewById(R.id.self_template_medium).setVisibility(View.GONE);
            frameLayout = view.findViewById(R.id.self_template_small);
        } else {
            view.findViewById(R.id.self_template_small).setVisibility(View.GONE);
            view.findViewById(R.id.self_template_medium).setVisibility(View.VISIBLE);
            frameLayout = view.findViewById(R.id.self_template_medium);
        }

        TextView title = frameLayout.findViewById(R.id.primary);
        TextView desc = frameLayout.findViewById(R.id.secondary);
        ImageView icon = frameLayout.findViewById(R.id.icon);
        Button cta = frameLayout.findViewById(R.id.cta);

        title.setText(adInfo.getTitle());
        // A null or empty content hides the description line instead of showing an empty view.
        if (TextUtils.isEmpty(adInfo.getContent())) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setText(adInfo.getContent());
            desc.setVisibility(View.VISIBLE);
        }
        cta.setText(adInfo.getButton_content());
        // The icon path is joined onto the Contrl.getSplashResponse prefix and rounded with the
        // caller's cornerRadius.
        Glide.with(context).load(UIUtil.joinUrl(Contrl.getSplashResponse(context), adInfo.getIcon())).apply(new RequestOptions().transform(new GlideRoundTransform(context, cornerRadius))).into(icon);
        // The small template only gets a click handler on its CTA container; no media view is
        // looked up or loaded for it.
        if (style == 1) {

            LinearLayout ctaParent = frameLayout.findViewById(R.id.ctaParent);
            ctaParent.setOnClickListener(this::onCtaClick);
        } else {
            /**
             * 图片、Video view
             */
            FrameLayout mediaView = frameLayout.findViewById(R.id.media_view);


            LinearLayout ctaParent = frameLayout.findViewById(R.id.cta_parent);
            ctaParent.setOnClickListener(this::onCtaClick);

            playerView = frameLayout.findViewById(R.id.player_view);
            coverImage = mediaView.findViewById(R.id.av_img);


            // Type 2 shows the player and hides the cover. Any other non-zero type loads
            // image.getUrl into the cover image instead.
            if (mediaType == 2) {

                String url = image.getUrl();
                playerView.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.GONE);

                // Both URLs are the Contrl.getSplashResponse prefix followed by the media path.
                // thumbUrl is kept for the ended state.
                thumbUrl = Contrl.getSplashResponse(context) + image.getThumb();
                Uri uri = Uri.parse(Contrl.getSplashResponse(context) + url);
                player = MediaPlay.createPlayer(context, playerView, uri, playerListener);
                Log.i(TAG, "showSelfNativeContent mSimpleExoPlayer = " + player + " this = " + this);
                // Playback starts muted when AdUtils reports getEnabled as true.
                if (AdUtils.getInstance().getEnabled()) {
                    player.setVolume(0);
                }

            } else {

                coverImage.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.GONE);
                Glide.with(context).load(UIUtil.joinUrl(Contrl.getSplashResponse(context), image.getUrl())).into(coverImage);
            }
        }
        // Reached only after media has been rendered; the early returns above skip it.
        scheduleImpressionChecks(view);

    }

    /**
     * Only playback state changes are handled; every other callback is empty.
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
                case SimpleExoPlayer.STATE_IDLE:
                    Log.i(TAG, "ExoPlayer idle!");
                    break;
                case SimpleExoPlayer.STATE_BUFFERING:
                    Log.i(TAG, "Playback buffering!");
                    break;
                case SimpleExoPlayer.STATE_READY:
                    break;
                case SimpleExoPlayer.STATE_ENDED:
                    Log.i(TAG, "Playback ended!");
                    // Unregistering here stops later scrolls from calling setPlayPause on a video
                    // that has finished.
                    getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                    // Without a thumbnail, the ended player stays on screen. With one, the cover
                    // image takes the player's place.
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        if (null != coverImage) {
                            coverImage.setVisibility(View.VISIBLE);
                            Context context = UIUtil.getValidContext(getContext());
                            if (null != context) {
                                Glide.with(context).load(thumbUrl).into(coverImage);
                            }
                        }
                        if (null != playerView) {
                            playerView.setVisibility(View.GONE);
                        }
                    }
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

    /**
     * 处理屏幕外的停止和开始播放
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // A null parent means the view has been detached, so the ad is closed and the listener
            // removed. isAlive is checked because removing a listener from a dead observer throws.
            ViewParent parent = getParent();
            Log.i(TAG, "onDetachedFromWindow this = " + this + "  parent = " + parent);
            if (null == parent) {
                close();
                if (null != scrollObserver && scrollObserver.isAlive()) {
                    scrollObserver.removeOnScrollChangedListener(scrollListener);
                }

            } else {
                //首先判断是否在显示区域
                Rect currentViewRect = new Rect();
                // Otherwise playback follows visibility: it plays when any part of the view is
                // visible and pauses when none is, subject to the paused flag in setPlayPause.
                boolean isShowInMonitor = getGlobalVisibleRect(currentViewRect);
                //isShowInMonitor 为true表示在window里，否则不在

                if (isShowInMonitor) {
                    setPlayPause(true);
                } else {
                    setPlayPause(false);
                }
            }
        }
    };

    @Override
    public boolean close() {

        // Reached from setPlayPause when the player is missing and from the scroll listener when
        // the view has no parent. Each step checks for a null player or parent.
        setVisibility(View.GONE);
        if (null != player) {
            player.release();
        }
        Log.i(TAG, "close mSimpleExoPlayer = " + player);
        reportImpression();

        destroyed = true;
        if (null != parentLayout) {
            Context context = parentLayout.getContext();
            // The lifecycle listener is unregistered only when the parent's context is an
            // Activity.
            if (context instanceof Activity) {
                unregisterLifeListener((Activity) context);
            }
        }

        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);

        return true;
    }
}
