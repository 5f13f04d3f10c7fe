package com.syvitia.android.ad.model;

import com.google.android.gms.ads.AdSize;

import java.util.List;

/**
 * One self-served ad as the ad server sends it. type: 1 banner, 2 interstitial, 3 native,
 * 4 rewarded, 5 splash; media URLs are relative to the ad domain. The video and image fields are
 * filled from media_list when the ad is cached; the fields below them are set by the app.
 */
public class SelfAdInfo {
    private int unitId;
    private int type;
    private int sub_type;
    private String poster_id;
    private String name;
    private String title;
    private String content;
    private String icon;
    private String button_content;
    private String and_url;
    private String ad_feature;
    private String category;
    private String online_time;
    private int count_down;
    private long effective_start_time;
    private long effective_end_time;
    private List<SelfAdImage> media_list;

    private String videoUrl;
    private String videoUrlMp4;
    private String thumb;
    private String imageUrl;
    private int duration;
    private List<SelfAdImage> imageList;
    private transient SelfAdImage bannerItem;

    /** Where in the app the ad is shown (reported as app_ad_position). */
    public String app_ad_position;
    public AdChannel adChannel;
    public transient SplashTheme splashTheme;

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getType() {
        return type;
    }

    public int getSub_type() {
        return sub_type;
    }

    public String getPoster_id() {
        return poster_id;
    }

    public void setPoster_id(String poster_id) {
        this.poster_id = poster_id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getButton_content() {
        return button_content;
    }

    public String getAnd_url() {
        return and_url;
    }

    public String getAd_feature() {
        return ad_feature;
    }

    public String getCategory() {
        return category;
    }

    public String getOnline_time() {
        return online_time;
    }

    public int getCount_down() {
        return count_down;
    }

    public long getEffective_start_time() {
        return effective_start_time;
    }

    public long getEffective_end_time() {
        return effective_end_time;
    }

    public List<SelfAdImage> getMedia_list() {
        return media_list;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrlMp4() {
        return videoUrlMp4;
    }

    public void setVideoUrlMp4(String videoUrlMp4) {
        this.videoUrlMp4 = videoUrlMp4;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<SelfAdImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<SelfAdImage> imageList) {
        this.imageList = imageList;
    }

    /**
     * Picks the banner image for this size: the image (type 1) whose width/height ratio is closest
     * to the size's; the first one on a tie or when images carry no size.
     */
    public void initBannerAdListItem(AdSize adSize) {
        bannerItem = null;
        if (media_list == null) {
            return;
        }
        float target = adSize == null || adSize.getHeight() == 0 ? 0f : (float) adSize.getWidth() / adSize.getHeight();
        float best = Float.MAX_VALUE;
        for (SelfAdImage image : media_list) {
            if (image == null || image.getType() != 1) {
                continue;
            }
            float ratio = image.getHeight() == 0 ? 0f : (float) image.getWidth() / image.getHeight();
            float diff = Math.abs(ratio - target);
            if (bannerItem == null || diff < best) {
                bannerItem = image;
                best = diff;
            }
        }
    }

    public SelfAdImage getBannerItem() {
        return bannerItem;
    }
}
