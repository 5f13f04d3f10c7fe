/*
 * Binds one file row of the large-file list and toggles its selection. Each bind builds a new
 * click handler that captures the positions, group and child passed in, so a recycled row always
 * reports the data of its latest bind. The handler first flips the child's select flag, then
 * redraws the box, then calls the listener with the new state.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;

/**
 * A file row of the large-file list: name, size and check box. The box flips the child's select
 * flag before the listener hears of it.
 */
public class LargeFileChildItemViewHolder extends ChildVH {

    /**
     * isChecked is the child's select state after the flip.
     */
    public interface LargeFileChildCheckListener {
        void onChildChecked(int groupPosition, int childPosition, boolean isChecked, TrashGroup group, TrashChild child);
    }

    private final TextView nameText;
    private final TextView sizeText;
    private final ImageView selectView;

    public LargeFileChildItemViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tv_child_name);
        sizeText = itemView.findViewById(R.id.tv_child_size);
        selectView = itemView.findViewById(R.id.iv_child_select);
    }

    public void onBindView(final int groupPosition, final int childPosition, final TrashGroup group, final TrashChild child,
                           final LargeFileChildCheckListener listener) {
        nameText.setText(child.getName());
        sizeText.setText(CleanUnitUtil.formatBytes(child.getSize()));
        // Drawn from the model's flag on every bind, so a recycled row never keeps the previous
        // item's box state.
        selectView.setImageResource(child.isSelect() ? R.drawable.ic_choose : R.drawable.ic_un_choose);
        // One handler serves both the box and the whole row, so a tap anywhere on the row toggles
        // it.
        View.OnClickListener toggle = v -> {
            // The flag changes on the shared model object itself, so other code holding that child
            // sees the change before the listener runs.
            child.setSelect(!child.isSelect());
            selectView.setImageResource(child.isSelect() ? R.drawable.ic_choose : R.drawable.ic_un_choose);
            if (listener != null) {
                listener.onChildChecked(groupPosition, childPosition, child.isSelect(), group, child);
            }
        };
        selectView.setOnClickListener(toggle);
        itemView.setOnClickListener(toggle);
    }
}
