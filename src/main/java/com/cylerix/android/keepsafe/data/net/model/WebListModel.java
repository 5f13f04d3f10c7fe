package com.cylerix.android.keepsafe.data.net.model;

import com.pelrivik.android.base.net.model.ResponseModel;

import java.util.List;

/**
 * Sites where an account was found in a breach.
 */
public class WebListModel extends ResponseModel<List<String>> {
}
