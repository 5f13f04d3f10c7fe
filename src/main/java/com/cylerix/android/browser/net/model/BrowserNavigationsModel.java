package com.cylerix.android.browser.net.model;

import com.pelrivik.android.base.net.model.ResponseModel;

import java.util.List;

/**
 * Answer of POST /browser/navigations: the navigation tiles of the home page.
 */
public class BrowserNavigationsModel extends ResponseModel<List<BroswerNavigations>> {
}
