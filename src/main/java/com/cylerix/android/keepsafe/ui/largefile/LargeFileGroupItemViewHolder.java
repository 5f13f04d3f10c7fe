package com.cylerix.android.keepsafe.ui.largefile;

import android.view.View;
import android.widget.ImageView;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsecure.R;
import com.cylerix.android.keepsafe.adapter.holder.TrashGroupRowHolder;

/**
 * A kind row of the large-file list (video, audio, picture, APK, other): icon, name, size, expand
 * arrow and the group's select state (status 0 none, 1 part, 2 all).
 */
public class LargeFileGroupItemViewHolder extends TrashGroupRowHolder {

    public interface LargeFileGroupCheckListener {
        void onGroupChecked(int groupPosition, boolean isChecked, TrashGroup group);
    }

    private final ImageView iconView;

    public LargeFileGroupItemViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iv_group_icon);
    }

    public void onBindView(final int groupPosition, final TrashGroup group, final LargeFileGroupCheckListener listener) {
        nameText.setText(group.getName());
        if (group.getIconResId() != 0) {
            iconView.setImageResource(group.getIconResId());
        }
        bindRow(groupPosition, group, listener == null ? null : listener::onGroupChecked);
    }
}
