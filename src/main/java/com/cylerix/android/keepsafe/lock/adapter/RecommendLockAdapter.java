/*
 * Lists recommended apps with name, a lock switch reflecting each app's selected flag, and an icon
 * decoded from stored bytes and scaled to APP_ICON_SIZE.
 */
package com.cylerix.android.keepsafe.lock.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsecure.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.utils.BitmapUtils;
import app.storage.ImageLoader;

import java.util.List;

public class RecommendLockAdapter extends BaseQuickAdapter<LocalApp, BaseViewHolder> {
    public RecommendLockAdapter(@Nullable List<LocalApp> data) {
        super(R.layout.item_recommend_lock_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalApp item) {
        helper.setText(R.id.app_name, item.getAppName());
        // The switch shows the selected flag, not the app's locked state.
        helper.setChecked(R.id.switch_lock, item.getSelected());
        // With no icon bytes the image view is cleared.
        if (item.getAppIcon() != null) {
            ImageView appIcon = helper.getView(R.id.app_icon);
            // Decoding or loading errors are swallowed so the rest of the row still binds. The
            // icon is then cleared.
            try {
                ImageLoader.loadImage(helper.itemView.getContext(), BitmapUtils.decodeBytes(item.getAppIcon(), Constants.APP_ICON_SIZE, Constants.APP_ICON_SIZE), appIcon);
            } catch (Exception ignored) {
                appIcon.setImageDrawable(null);
            }
        } else {
            // The clear matters because rows are recycled and would otherwise keep the previous
            // app's icon.
            ImageView appIcon = helper.getView(R.id.app_icon);
            appIcon.setImageDrawable(null);
        }
    }
}
