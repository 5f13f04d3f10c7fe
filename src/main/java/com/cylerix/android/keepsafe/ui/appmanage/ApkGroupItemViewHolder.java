package com.cylerix.android.keepsafe.ui.appmanage;

import android.view.View;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.adapter.holder.TrashGroupRowHolder;

/**
 * A group row of the package list (installed / not installed): name with count, size, expand
 * arrow and the group's select state (status 0 none, 1 part, 2 all).
 */
public class ApkGroupItemViewHolder extends TrashGroupRowHolder {

    public interface GroupCheckListener {
        void onGroupChecked(int groupPosition, boolean isChecked, TrashGroup group);
    }

    public ApkGroupItemViewHolder(View itemView) {
        super(itemView);
    }

    public void onBindView(final int groupPosition, final TrashGroup group, final GroupCheckListener listener) {
        nameText.setText(group.getName());
        bindRow(groupPosition, group, listener == null ? null : listener::onGroupChecked);
    }
}
