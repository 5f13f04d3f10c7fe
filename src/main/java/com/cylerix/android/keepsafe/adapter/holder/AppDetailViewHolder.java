/*
 * Shows one permission row of the app detail list: bind looks up the string resource for the
 * data's permission type through getPermissionStringRes and puts it into the single text view of
 * item_app_detail_permission.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.widget.TextView;

import app.ads.interstitial.PermissionCheckKt;
import com.cylerix.android.keepsafe.data.PermissionsApp;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;

/** One row of the app detail screen: the permission group the app holds. */
public class AppDetailViewHolder extends BaseHolder<PermissionsApp> {

    public AppDetailViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_app_detail_permission;
    }

    @Override
    public void bind(PermissionsApp data) {
        ((TextView) findViewById(R.id.tv_permission)).setText(PermissionCheckKt.getPermissionStringRes(data.getPermissionType(), true));
    }
}
