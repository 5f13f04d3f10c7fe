/*
 * Binds a TrashGroup into a whitelist group row: its name, its number of children, the arrow angle
 * from isExpand, and a select mark shown only in multi-select. A tap on the mark asks the listener
 * to select all unless status is already 2; in that case it asks for none. The holder changes no
 * state itself. setOnClick and changeArrow let the list adapter handle expand taps and turn the
 * arrow.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;

/**
 * A group row of the junk whitelist: name, item count, expand arrow and, in select mode, the
 * group's select state (status 0 none, 1 part, 2 all).
 */
public class TrashWhiteGroupItemViewHolder extends GroupVH {
    public interface GroupCheckListener {
        void onGroupCheckedListener(int groupPosition, boolean isChecked, TrashGroup group);
    }

    private final TextView nameText;
    private final TextView countText;
    private final ImageView selectView;
    private final ImageView arrowView;

    public TrashWhiteGroupItemViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tv_group_name);
        countText = itemView.findViewById(R.id.tv_group_count);
        selectView = itemView.findViewById(R.id.iv_group_select);
        arrowView = itemView.findViewById(R.id.iv_group_arrow);
    }

    public void onBindView(final int groupPosition, final TrashGroup group, final GroupCheckListener listener, boolean isMultiSelect) {
        nameText.setText(group.getName());
        // A null child list shows a count of 0.
        countText.setText(String.valueOf(group.getChildList() == null ? 0 : group.getChildList().size()));
        changeArrow(group.isExpand);
        selectView.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
        selectView.setImageResource(group.status == 2 ? R.drawable.ic_choose : group.status == 1 ? R.drawable.ic_2_choose : R.drawable.ic_un_choose);
        selectView.setOnClickListener(v -> {
            if (listener != null) {
                // Status 2 sends false, so all are cleared; status 0 or 1 sends true, so a partly
                // selected group becomes fully selected.
                listener.onGroupCheckedListener(groupPosition, group.status != 2, group);
            }
        });
    }

    public void setOnClick(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void changeArrow(boolean expanded) {
        // The same arrow image turned 90 degrees when expanded and -90 when collapsed.
        arrowView.setRotation(expanded ? 90 : -90);
    }
}
