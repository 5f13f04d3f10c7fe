/*
 * Binds a sectioned list of lockable apps: header rows show the section title, and item rows show
 * name, lock switch, icon and an optional description. Four special package names get built-in
 * drawables, and every other app's icon is decoded from its stored bytes. For the incoming-call
 * and recent-app entries, when locked, refreshTipIcons shows either a tip icon or a warning icon
 * depending on whether the overlay permission is granted.
 */
package com.cylerix.android.keepsafe.lock.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.cylerix.android.keepsafe.lock.util.BitmapUtil;
import com.cylerix.android.keepsafe.lock.adapter.section.AppLockSection;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsecure.R;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.Constants;
import app.storage.ImageLoader;
import com.pelrivik.android.base.utils.PermissionsHelper;

import java.util.List;

public class AppLockAdapter extends BaseSectionQuickAdapter<AppLockSection, BaseViewHolder> {
    /**
     * The first layout is used for app rows, the second for section header rows.
     */
    public AppLockAdapter(@Nullable List<AppLockSection> data) {
        super(R.layout.item_home_app_lock, R.layout.item_app_lock_section, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppLockSection item) {
        // A row without a LocalApp binds nothing.
        LocalApp mApp = item.t;
        if (mApp == null) {
            return;
        }
        helper.setText(R.id.app_name, mApp.getAppName());
        helper.setChecked(R.id.switch_app_lock, mApp.getIsLocked());
        // Both icons are hidden up front because rows are recycled; a row reused from a locked
        // incoming-call entry would otherwise keep its icons.
        helper.setVisible(R.id.ic_tip, false);
        helper.setVisible(R.id.ic_warning, false);
        if ("com.android.answering".equals(mApp.getPackageName())) {
            helper.setImageResource(R.id.app_icon_home, R.drawable.ic_incomingcall_46);
            if (mApp.getIsLocked()) {
                // Tip and warning icons only appear while the entry is locked.
                refreshTipIcons(helper, mApp);
            }
        } else if ("pkgname_recent_app".equals(mApp.getPackageName())) {
            helper.setImageResource(R.id.app_icon_home, R.drawable.ic_multitask);
            if (mApp.getIsLocked()) {
                refreshTipIcons(helper, mApp);
            }
        } else if ("wifi".equals(mApp.getPackageName())) {
            helper.setImageResource(R.id.app_icon_home, R.drawable.ic_wifi);
        } else if ("bluetooth".equals(mApp.getPackageName())) {
            helper.setImageResource(R.id.app_icon_home, R.drawable.ic_bluetooth);
        } else {
            // Stored icon bytes are decoded and scaled to an APP_ICON_SIZE square before loading.
            ImageLoader.loadImage(helper.itemView.getContext(), BitmapUtil.decodeAndScale(mApp.getAppIcon(), Constants.APP_ICON_SIZE, Constants.APP_ICON_SIZE), (ImageView) helper.getView(R.id.app_icon_home));
        }

        if (!TextUtils.isEmpty(mApp.getDesc())) {
            helper.setVisible(R.id.item_desc, true);
            helper.setText(R.id.item_desc, mApp.getDesc());
        } else {
            // GONE removes the description's space, so rows without one collapse.
            helper.getView(R.id.item_desc).setVisibility(View.GONE);
        }
    }

    @Override
    protected void convertHead(BaseViewHolder helper, AppLockSection item) {
        if (item == null) {
            return;
        }
        helper.setText(R.id.section_title, item.header);
    }

    private void refreshTipIcons(BaseViewHolder helper, LocalApp mApp) {
        // The tip or warning choice depends on whether the overlay-window permission is held.
        if (PermissionsHelper.hasPermission(BaseApp.getInstance().getContext(), "android.permission.SYSTEM_ALERT_WINDOW")) {
            if ("com.android.answering".equals(mApp.getPackageName())) {
                helper.setVisible(R.id.ic_tip, true);
                // Registering the child click lets the adapter's item-child click listener receive
                // taps on the tip icon.
                helper.addOnClickListener(R.id.ic_tip);
            } else if ("pkgname_recent_app".equals(mApp.getPackageName())) {
                helper.setVisible(R.id.ic_tip, false);
            }
            helper.setVisible(R.id.ic_warning, false);
        } else {
            // Without the permission, the warning replaces the tip for both special entries.
            helper.setVisible(R.id.ic_tip, false);
            helper.setVisible(R.id.ic_warning, true);
        }
    }
}
