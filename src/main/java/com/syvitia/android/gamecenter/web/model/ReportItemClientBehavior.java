package com.syvitia.android.gamecenter.web.model;

/**
 * Something the app saw before the page loaded (e.g. "invite_shareurl" for a share link), sent to
 * the page once it has finished loading.
 */
public class ReportItemClientBehavior {
    public final String type = "client_behavior";
    public String action;

    public ReportItemClientBehavior(String action) {
        this.action = action;
    }
}
