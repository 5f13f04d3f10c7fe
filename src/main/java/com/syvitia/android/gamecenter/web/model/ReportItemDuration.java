package com.syvitia.android.gamecenter.web.model;

/**
 * How long the game center was used, in milliseconds, sent to the page (GC.report).
 */
public class ReportItemDuration {
    public final String type = "duration";
    public long time;

    public ReportItemDuration(long time) {
        this.time = time;
    }
}
