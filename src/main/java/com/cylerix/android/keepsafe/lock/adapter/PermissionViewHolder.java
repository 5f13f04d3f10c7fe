package com.cylerix.android.keepsafe.lock.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.lock.data.model.HeaderInfo;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.pelrivik.android.base.utils.UnlockPresenter;

import java.util.HashSet;

public class PermissionViewHolder extends BaseHolder<HeaderInfo> {
    public void setHashSet(HashSet<Boolean> check) {
    }

    public PermissionViewHolder(Context ctx) {
        super(ctx);
    }

    /**
     * Filled by PermissionViewHolder_ViewBinding and set back to null by unbind.
     */
    ImageView iv_left;
    TextView tv_title;
    TextView tv_content;
    ImageView iv_right;

    @Override
    protected int getLayoutId() {
        return R.layout.item_permission;
    }

    @Override
    public void bind(HeaderInfo model) {
        // An empty model returns early and leaves whatever the views already show.
        if (UnlockPresenter.isEmpty(model))
            return;
        iv_left.setImageResource(model.iconRes);
        tv_title.setText(model.title);
        tv_content.setText(model.content);
        // A checked item shows the tick image, otherwise the arrow.
        iv_right.setImageResource(model.checked ? R.drawable.sign_choice3 : R.drawable.ic_arrow_left);
    }
}
