package com.cylerix.android.browser.net.model;

import com.pelrivik.android.base.net.model.BaseModel;

/**
 * Body of POST /browser/search: the engine used and the words searched.
 */
public class BrowserSearchModel extends BaseModel {
    public String search_type;
    public String keyword;
}
