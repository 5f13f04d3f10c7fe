/*
 * Binds hot words to the keyword row layout that history also uses, and hides that row's delete
 * mark.
 */
package com.cylerix.android.browser.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylerix.android.browser.R;
import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel;

/**
 * Today's hot words, numbered from 1.
 */
public class BrowserTopListAdapter extends BaseQuickAdapter<BrowserGetHotwordsModel.Hotword, BaseViewHolder> {

    public BrowserTopListAdapter() {
        super(R.layout.item_browser_keyword);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowserGetHotwordsModel.Hotword item) {
        // The number is the item's indexOf in the data plus one, so the third item shows "3. "
        // before its keyword.
        helper.setText(R.id.tv_keyword, (getData().indexOf(item) + 1) + ". " + item.keyword);
        helper.setGone(R.id.iv_del, false);
    }
}
