package com.cylerix.android.browser.net.model;

import com.pelrivik.android.base.net.model.BaseModel;

/**
 * One navigation tile of the browser home page: site name, icon address and the URL it opens.
 */
public class BroswerNavigations extends BaseModel {
    public String name;
    public String icon;
    public String url;

    public String getUrl() {
        return url;
    }
}
