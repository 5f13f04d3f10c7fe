/*
 * Binds one TrashChild of a TrashGroup into a junk list row. The select mark flips the child's own
 * flag and reports the new value, with both positions, to the listener. When the child has
 * details, the nested RecyclerView gets a fresh TrasjChildDetailsAdapter on each bind and starts
 * hidden, and a tap on the row shows or hides it. A long press works only with an
 * OnChildActionListener: it shows the whitelist dialog, and when the dialog calls back it reports
 * the child as removed with isDetailShow true.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.adapter.TrasjChildDetailsAdapter;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.ui.dialog.TrashAddWhiteListDialogHolder;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;

/**
 * A child row of the junk list: name, size and select box. A child with details (the cache
 * folders of one app) lists them under it when tapped; a long press offers to add the child to
 * the whitelist.
 */
public class TrashChildItemViewHolder extends ChildVH {

    /**
     * Called after the child's select flag has been flipped; checked is its new value.
     */
    public interface OnChildCheckListener {
        void onChildChecked(int groupPosition, int childPosition, boolean checked, TrashGroup trashGroup, TrashChild trashChild);
    }

    /** isDetailShow true means the child goes to the whitelist, false that it only leaves the list. */
    public interface OnChildActionListener extends OnChildCheckListener {
        void onChildRemoved(int groupPosition, int childPosition, TrashGroup trashGroup, TrashChild trashChild, boolean isDetailShow);
    }

    private final ImageView iconView;
    private final TextView nameText;
    private final TextView sizeText;
    private final ImageView selectView;
    private final RecyclerView detailsView;

    public TrashChildItemViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iv_child_icon);
        nameText = itemView.findViewById(R.id.tv_child_name);
        sizeText = itemView.findViewById(R.id.tv_child_size);
        selectView = itemView.findViewById(R.id.iv_child_select);
        detailsView = itemView.findViewById(R.id.rv_child_details);
        // The layout manager is set once per holder; the adapter is replaced on each bind.
        detailsView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
    }

    public void onBindView(final int groupPosition, final int childPosition, final TrashGroup group, final TrashChild child,
                           final OnChildCheckListener listener, final TrasjChildDetailsAdapter.OnChildDetailCheckListener detailsListener) {
        nameText.setText(child.getName());
        sizeText.setText(CleanUnitUtil.formatBytes(child.getSize()));
        // The child's own icon bytes come first, then the group's icon resource; with neither, the
        // view keeps the image from an earlier bind.
        if (child.icon != null) {
            iconView.setImageBitmap(android.graphics.BitmapFactory.decodeByteArray(child.icon, 0, child.icon.length));
        } else if (group.getIconResId() != 0) {
            iconView.setImageResource(group.getIconResId());
        }
        // A selected child shows the full mark, otherwise status 1 shows the partial mark, and any
        // other status shows the empty one.
        selectView.setImageResource(child.isSelect() ? R.drawable.ic_choose : child.getStatus() == 1 ? R.drawable.ic_2_choose : R.drawable.ic_un_choose);
        selectView.setOnClickListener(v -> {
            // The image is not reset here, so the new state shows at the next bind.
            boolean checked = !child.isSelect();
            child.setSelect(checked);
            if (listener != null) {
                listener.onChildChecked(groupPosition, childPosition, checked, group, child);
            }
        });
        boolean hasDetails = child.getDetails() != null && !child.getDetails().isEmpty();
        // Hidden on every bind, so a reused row never opens with an earlier child's details
        // showing.
        detailsView.setVisibility(View.GONE);
        if (hasDetails) {
            detailsView.setAdapter(new TrasjChildDetailsAdapter(group, child, detailsListener));
            itemView.setOnClickListener(v -> detailsView.setVisibility(detailsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        } else {
            // Clearing the click stops a reused row from toggling a details list that this child
            // does not have.
            itemView.setOnClickListener(null);
        }
        itemView.setOnLongClickListener(v -> {
            // Returning false leaves the long press unhandled for a listener that only takes
            // checks.
            if (!(listener instanceof OnChildActionListener)) {
                return false;
            }
            TrashAddWhiteListDialogHolder holder = new TrashAddWhiteListDialogHolder(v.getContext(), child);
            AlertDialog dialog = new AlertDialog.Builder(v.getContext()).setView(holder.rootView).create();
            // The callback's argument is not read; the positions reported are the ones captured
            // when this row was bound.
            holder.bindAddedState(add -> {
                dialog.dismiss();
                ((OnChildActionListener) listener).onChildRemoved(groupPosition, childPosition, group, child, true);
            });
            dialog.show();
            return true;
        });
    }
}
