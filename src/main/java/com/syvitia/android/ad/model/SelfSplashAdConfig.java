package com.syvitia.android.ad.model;

import java.util.List;

/** The stored self-served splash ads; priority 1 puts them before network units. */
public class SelfSplashAdConfig {
    private int priority;
    private List<SelfAdInfo> adList;

    public int getPriority() {
        return priority;
    }

    public List<SelfAdInfo> getAdList() {
        return adList;
    }
}
