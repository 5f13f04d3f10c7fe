package com.syvitia.android.gamecenter.web.model;

/**
 * A step with a game's offline package ("click", "clickdown", "down", "start") sent to the page.
 */
public class ReportItemBehavior {
    public final String type = "behavior";
    public String action;
    public String id;

    public ReportItemBehavior(String action, String id) {
        this.action = action;
        this.id = id;
    }
}
