package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;

/**
 * A group row of a cleaning list (junk, large files, packages): name, size, expand arrow and the
 * group's select state (status 0 none, 1 part, 2 all).
 */
public abstract class TrashGroupRowHolder extends GroupVH {

    public interface GroupChecked {
        void onGroupChecked(int groupPosition, boolean isChecked, TrashGroup group);
    }

    protected final TextView nameText;
    private final TextView sizeText;
    private final ImageView selectView;
    private final ImageView arrowView;

    protected TrashGroupRowHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tv_group_name);
        sizeText = itemView.findViewById(R.id.tv_group_size);
        selectView = itemView.findViewById(R.id.iv_group_select);
        arrowView = itemView.findViewById(R.id.iv_group_arrow);
    }

    /** Size, arrow and select state; a tap on the select mark asks to select all unless all are. */
    protected void bindRow(final int groupPosition, final TrashGroup group, final GroupChecked listener) {
        sizeText.setText(CleanUnitUtil.formatBytes(group.getTotalSize()));
        changeArrow(group.isExpand);
        selectView.setImageResource(group.status == 2 ? R.drawable.ic_choose : group.status == 1 ? R.drawable.ic_2_choose : R.drawable.ic_un_choose);
        selectView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGroupChecked(groupPosition, group.status != 2, group);
            }
        });
    }

    public void setOnClick(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void changeArrow(boolean expanded) {
        arrowView.setRotation(expanded ? 90 : -90);
    }
}
