package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsecure.R;

/**
 * A group row of the junk list: icon, name, size, expand arrow and the group's select state
 * (status 0 none, 1 part, 2 all). The ad container, when given, is shared by every group row.
 */
public class TrashGroupItemViewHolder extends TrashGroupRowHolder {
    /** Ad shown in the shared container; null until one is placed. Shared by all group rows. */
    public static Object isAdShow;

    public interface OnGroupCheckListener {
        void onGroupChecked(int groupPosition, boolean checked, TrashGroup trashGroup);
    }

    private final ImageView iconView;
    private final ViewGroup adContainer;

    public TrashGroupItemViewHolder(View itemView) {
        this(itemView, null);
    }

    public TrashGroupItemViewHolder(View itemView, ViewGroup adContainer) {
        super(itemView);
        this.adContainer = adContainer;
        iconView = itemView.findViewById(R.id.iv_group_icon);
    }

    public void onBindView(final int groupPosition, final TrashGroup group, final OnGroupCheckListener listener) {
        if (group.getName() != null) {
            nameText.setText(group.getName());
        } else if (group.getNameResId() != 0) {
            nameText.setText(group.getNameResId());
        }
        if (group.getIconResId() != 0) {
            iconView.setImageResource(group.getIconResId());
        }
        bindRow(groupPosition, group, listener == null ? null : listener::onGroupChecked);
    }
}
