package com.cylerix.android.keepsafe.data.model;

import java.io.Serializable;

/**
 * Text, link and image for sharing the app.
 */
public class ShareModel implements Serializable {
    public String title;
    public String content;
    public String url;
    public String image;
}
