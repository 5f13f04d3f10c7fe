/*
 * Lists the details of one TrashChild, taken from child.getDetails(), as rows with a name, a
 * formatted size and a select mark. Tapping the mark flips the detail's own select flag, reports
 * the new value to the listener and redraws the whole list. A long press works only when the
 * listener is also an EachChildDetailsListener. It then shows the whitelist dialog, and when the
 * dialog calls back it closes and reports the detail with isDetailShow true and a runnable that
 * redraws this adapter. The group and child stay the same for the adapter's whole life.
 */
package com.cylerix.android.keepsafe.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.data.model.TrasjChildDetails;
import com.cylerix.android.keepsafe.ui.dialog.TrashAddWhiteListDialogHolder;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsecure.R;

/**
 * The details (cache folders) of one junk child, listed under its row: each can be ticked, and a
 * long press offers to add it to the whitelist.
 */
public class TrasjChildDetailsAdapter extends RecyclerView.Adapter<TrasjChildDetailsAdapter.DetailHolder> {

    /**
     * Called after the detail's select flag has already been flipped; checked is its new value.
     */
    public interface OnChildDetailCheckListener {
        void onDetailsChecked(boolean checked, TrashGroup trashGroup, TrashChild trashChild, TrasjChildDetails trasjChildDetails);
    }

    /** isDetailShow true means the detail goes to the whitelist; showRunnable refreshes the row. */
    public interface EachChildDetailsListener extends OnChildDetailCheckListener {
        void onDetailsRemoved(TrashGroup trashGroup, TrashChild trashChild, TrasjChildDetails trasjChildDetails, boolean isDetailShow, Runnable showRunnable);
    }

    /**
     * Group and child are passed unchanged to every callback, so the receiver knows which junk row
     * the detail belongs to.
     */
    private final TrashGroup group;
    private final TrashChild child;
    /**
     * May be null; then a tap still flips the flag but reports nothing.
     */
    private final OnChildDetailCheckListener listener;

    public TrasjChildDetailsAdapter(TrashGroup group, TrashChild child, OnChildDetailCheckListener listener) {
        this.group = group;
        this.child = child;
        this.listener = listener;
    }

    @NonNull
    @Override
    public DetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trash_child_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DetailHolder holder, int position) {
        // The position indexes the child's details list directly, and getItemCount reads the same
        // list, so the list must not change without a notify.
        final TrasjChildDetails detail = child.getDetails().get(position);
        // Falls back to the detail's own name when it has no cache type name.
        holder.nameText.setText(detail.getCacheTypeName() != null ? detail.getCacheTypeName() : detail.getName());
        holder.sizeText.setText(CleanUnitUtil.formatBytes(detail.getSize()));
        holder.selectView.setImageResource(detail.isSelect() ? R.drawable.ic_choose : R.drawable.ic_un_choose);
        holder.selectView.setOnClickListener(v -> {
            detail.setSelect(!detail.isSelect());
            if (listener != null) {
                listener.onDetailsChecked(detail.isSelect(), group, child, detail);
            }
            // Redraws every row, not just this one, so the mark shows the new flag.
            notifyDataSetChanged();
        });
        holder.itemView.setOnLongClickListener(v -> {
            // Returning false leaves the long press unhandled, so a plain check listener never
            // gets the whitelist dialog.
            if (!(listener instanceof EachChildDetailsListener)) {
                return false;
            }
            TrashAddWhiteListDialogHolder dialogHolder = new TrashAddWhiteListDialogHolder(v.getContext(), detail);
            AlertDialog dialog = new AlertDialog.Builder(v.getContext()).setView(dialogHolder.rootView).create();
            // The callback's argument is not read; any call closes the dialog and passes
            // notifyDataSetChanged as the refresh to run.
            dialogHolder.bindAddedState(add -> {
                dialog.dismiss();
                ((EachChildDetailsListener) listener).onDetailsRemoved(group, child, detail, true, this::notifyDataSetChanged);
            });
            dialog.show();
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null details list counts as empty, so no rows are bound.
        return child.getDetails() == null ? 0 : child.getDetails().size();
    }

    static class DetailHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView sizeText;
        final ImageView selectView;

        DetailHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_detail_name);
            sizeText = itemView.findViewById(R.id.tv_detail_size);
            selectView = itemView.findViewById(R.id.iv_detail_select);
        }
    }
}
