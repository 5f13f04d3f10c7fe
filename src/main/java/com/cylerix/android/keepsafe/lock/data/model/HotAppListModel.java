/*
 * Carries a response with a string list, a success flag and an integer code.
 */
package com.cylerix.android.keepsafe.lock.data.model;

import com.pelrivik.android.base.net.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 *热点应用列表
 */
public class HotAppListModel extends BaseModel {

    /**
     * Starts as an empty list rather than null.
     */
    public List<String> data = new ArrayList<>();
    public boolean success;
    public int code;
}
