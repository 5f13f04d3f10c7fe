/*
 * Binds one APK file row and routes its two tap targets. The select icon flips the child's
 * selection in the model and redraws itself before reporting to ChildCheckListener. A tap anywhere
 * else on the row goes to ChildClickListener. Either listener may be null, in which case that tap
 * only does its local part.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;

/**
 * An APK row of the package list: file name, size and check box. The box flips the child's select
 * flag before the check listener hears of it; a tap elsewhere goes to the click listener.
 */
public class ApkChildItemViewHolder extends ChildVH {

    public interface ChildCheckListener {
        void onChildChecked(int groupPosition, int childPosition, boolean isChecked, TrashGroup group, TrashChild child);
    }

    public interface ChildClickListener {
        void onChildClicked(int groupPosition, int childPosition, TrashGroup group, TrashChild child);
    }

    private final TextView nameText;
    private final TextView sizeText;
    private final ImageView selectView;

    public ApkChildItemViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tv_child_name);
        sizeText = itemView.findViewById(R.id.tv_child_size);
        selectView = itemView.findViewById(R.id.iv_child_select);
    }

    /**
     * This runs on every bind. Both click listeners are replaced each time, so a recycled row
     * reports its current positions, group and child rather than those of an earlier item.
     */
    public void onBindView(final int groupPosition, final int childPosition, final TrashGroup group, final TrashChild child,
                           final ChildCheckListener checkListener, final ChildClickListener clickListener) {
        // Only the last path segment is shown, e.g. /sdcard/Download/game.apk gives game.apk.
        nameText.setText(new java.io.File(child.getPath()).getName());
        sizeText.setText(CleanUnitUtil.formatBytes(child.getSize()));
        selectView.setImageResource(child.isSelect() ? R.drawable.ic_choose : R.drawable.ic_un_choose);
        selectView.setOnClickListener(v -> {
            // The model is flipped first, so the isChecked passed on below is already the new
            // state. The icon is redrawn here so the row updates without waiting for the adapter.
            child.setSelect(!child.isSelect());
            selectView.setImageResource(child.isSelect() ? R.drawable.ic_choose : R.drawable.ic_un_choose);
            if (checkListener != null) {
                checkListener.onChildChecked(groupPosition, childPosition, child.isSelect(), group, child);
            }
        });
        itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onChildClicked(groupPosition, childPosition, group, child);
            }
        });
    }
}
