/*
 * Shows a mixed list of WifiInfo rows in which each item's own type field chooses its view type.
 * The two title types share a title holder, the pack and more types share a text holder, and any
 * other value uses the default info holder. updateItem changes an item's type in place and redraws
 * only that row, which can switch the holder class used for it.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.WifiInfoTitleViewHolder;
import com.cylerix.android.keepsafe.adapter.holder.WifiInfoTxtViewHolder;
import com.cylerix.android.keepsafe.adapter.holder.WifiInfoViewHolder;
import com.cylerix.android.keepsafe.data.WifiInfo;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;
import com.pelrivik.android.base.utils.CollectionUtils;

public class WifiInfoAdapter extends BaseRecyclerAdapter<WifiInfo, BaseHolder> {


    // 免费wifi热点标题
    public static final int TYPE_TITLE_FREE = 0;

    // 需要密码的wifi热点标题
    public static final int TYPE_TITLE_NEED_PWD = 1;

    // 查看更多
    public static final int TYPE_MORE = 2;

    public static final int TYPE_PACK = 3;
    // wifi信息条目
    public static final int TYPE_FREE = 4;

    // 需要密码
    public static final int TYPE_NEED_PWD = 5;

    @Override
    public int getItemViewType(int position) {
        // Falls back to the base view type when the data is empty, the position is past the end,
        // or the item is null.
        if (!CollectionUtils.isEmpty(getData()) && getItemCount() > position){
            WifiInfo wifiInfo = getData().get(position);
            if (wifiInfo != null) {
                return wifiInfo.getType();
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    protected BaseHolder onCreateItemView(ViewGroup parent, int viewType) {
        switch (viewType){
            case TYPE_TITLE_FREE:
            case TYPE_TITLE_NEED_PWD:
                return new WifiInfoTitleViewHolder(parent.getContext());
            case TYPE_PACK:
            case TYPE_MORE:
                return new WifiInfoTxtViewHolder(parent.getContext());
        }
        // Reached for TYPE_FREE, TYPE_NEED_PWD and any unlisted type value.
        return new WifiInfoViewHolder(parent.getContext());
    }

    @Override
    protected void onBindView(BaseHolder holder, WifiInfo data, int position) {
        holder.bindData(data);
    }

    /**
     * position must lie within the data, since get is called without a range check. For example,
     * changing an item from TYPE_MORE to TYPE_PACK keeps the text holder, while changing it to
     * TYPE_FREE makes the next bind use WifiInfoViewHolder.
     */
    public void updateItem (int position, int type) {
        if (getData() != null) {
            WifiInfo wifiInfo = getData().get(position);
            if (wifiInfo != null) {
                wifiInfo.setType(type);
                notifyItemChanged(position);
            }
        }
    }
}
