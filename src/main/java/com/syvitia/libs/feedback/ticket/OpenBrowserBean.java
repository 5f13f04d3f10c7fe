package com.syvitia.libs.feedback.ticket;

/** One URL TicketWebViewClient handed to an outside app, and when (TimeUtil.now(), seconds). */
public class OpenBrowserBean {
    private String url;
    private long time;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
