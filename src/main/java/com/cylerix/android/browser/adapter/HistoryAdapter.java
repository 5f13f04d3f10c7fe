/*
 * Binds history keywords to the shared keyword row. A tap on the delete mark removes the row from
 * this adapter first, then passes the keyword to the listener.
 */
package com.cylerix.android.browser.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylerix.android.browser.R;

/**
 * Search history keywords; the delete mark of a row removes it and tells the listener.
 */
public class HistoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private HistoryItemClickListener listener;

    public interface HistoryItemClickListener {
        void onHistoryItemDelete(String keyword);
    }

    public HistoryAdapter() {
        super(R.layout.item_browser_keyword);
    }

    public void setHistoryItemClickListener(HistoryItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_keyword, item);
        helper.setOnClickListener(R.id.iv_del, v -> {
            // The position is looked up at click time, not captured at bind, because earlier
            // deletions shift positions. With duplicate keywords, the first match is removed.
            int position = getData().indexOf(item);
            if (position >= 0) {
                remove(position);
            }
            // The listener is told even when the keyword was no longer found in the data.
            if (listener != null) {
                listener.onHistoryItemDelete(item);
            }
        });
    }
}
