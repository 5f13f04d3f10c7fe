package com.syvitia.android.ad.model;

/**
 * One media entry of a self-served ad: type 1 image, type 2 video (with its thumb, mp4 path and
 * duration). URLs are relative to the ad domain.
 */
public class SelfAdImage {
    private int type;
    private String url;
    private String thumb;
    private String video_path;
    private int duration;
    private int width;
    private int height;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getVideo_path() {
        return video_path;
    }

    public int getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
