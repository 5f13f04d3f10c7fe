/*
 * Response wrapper whose payload is a list of Hotword entries. Each Hotword carries only its
 * keyword text, which BrowserTopListAdapter reads directly.
 */
package com.cylerix.android.browser.net.model;

import com.pelrivik.android.base.net.model.BaseModel;
import com.pelrivik.android.base.net.model.ResponseModel;

import java.util.List;

/**
 * Answer of POST /browser/getHotwords: today's hot search words.
 */
public class BrowserGetHotwordsModel extends ResponseModel<List<BrowserGetHotwordsModel.Hotword>> {

    public static class Hotword extends BaseModel {
        public String keyword;

        public String getKeyword() {
            return keyword;
        }
    }
}
