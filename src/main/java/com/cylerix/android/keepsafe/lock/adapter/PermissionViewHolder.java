/*
 * Binds one PermissionModel into a permission row: left icon, title, description, and a right icon
 * that is a check mark when the permission is checked and an arrow otherwise.
 */
package com.cylerix.android.keepsafe.lock.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.blankj.utilcode.util.ObjectUtils;

import java.util.HashSet;

public class PermissionViewHolder extends BaseHolder<PermissionModel> {
    public void setHashSet(HashSet<Boolean> check) {
    }

    public PermissionViewHolder(Context ctx) {
        super(ctx);
    }

    /**
     * These views are assigned by PermissionViewHolder_ViewBinding and are null before binding.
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
    public void bind(PermissionModel model) {
        // An empty or null model leaves the row's views unchanged.
        if (ObjectUtils.isEmpty(model))
            return;
        iv_left.setImageResource(model.icon);
        tv_title.setText(model.title);
        tv_content.setText(model.description);
        iv_right.setImageResource(model.checked ? R.drawable.sign_choice3 : R.drawable.ic_arrow_left);
    }
}
