package com.inmobi.ads;

/**
 * Stand-in for the InMobi ads SDK: two-step loading, preload (fetch with bid) then load.
 */
public class PreloadManager {
    private final Runnable preload;
    private final Runnable load;

    PreloadManager(Runnable preload, Runnable load) {
        this.preload = preload;
        this.load = load;
    }

    public void preload() {
        preload.run();
    }

    public void load() {
        load.run();
    }
}
