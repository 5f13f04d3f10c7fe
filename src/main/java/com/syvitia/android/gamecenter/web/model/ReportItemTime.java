package com.syvitia.android.gamecenter.web.model;

/**
 * A timing report sent to the page (GC.report): kind ("game", "down"), game id and milliseconds.
 */
public class ReportItemTime {
    public final String type = "time";
    public String name;
    public String id;
    public long time;

    public ReportItemTime(String name, String id, long time) {
        this.name = name;
        this.id = id;
        this.time = time;
    }
}
