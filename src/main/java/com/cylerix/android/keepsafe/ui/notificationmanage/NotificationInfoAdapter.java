package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.cylerix.android.keepsafe.data.model.NotificationSection;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsecure.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the stored-notification list (swipe to remove): the app's icon, the notification's
 * title, text and time; new (not yet seen) ones carry a dot. Icons are looked up once per package.
 */
public class NotificationInfoAdapter extends BaseItemDraggableAdapter<NotificationSection, BaseViewHolder> {

    private final Map<String, Drawable> icons = new HashMap<>();

    public NotificationInfoAdapter(@Nullable List<NotificationSection> data) {
        super(R.layout.item_notification_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NotificationSection item) {
        NotificationInfo info = item.t;
        if (info == null) {
            return;
        }
        String pkg = info.getPackageName();
        if (!icons.containsKey(pkg)) {
            icons.put(pkg, AppInstallReceiver.Companion.getAppIcon(pkg));
        }
        helper.setImageDrawable(R.id.iv_icon, icons.get(pkg));
        helper.setText(R.id.tv_title, info.getTitle() == null ? AppInstallReceiver.Companion.getAppName(pkg) : info.getTitle());
        helper.setText(R.id.tv_content, info.getContent());
        helper.setText(R.id.tv_time, DateFormat.format("HH:mm", info.getTime()));
        helper.setVisible(R.id.iv_new, !info.getIsOld());
    }

    /** Drops the cached icons. */
    public void release() {
        icons.clear();
    }
}
