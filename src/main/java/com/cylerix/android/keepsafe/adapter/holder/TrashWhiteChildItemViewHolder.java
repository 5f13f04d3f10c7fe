/*
 * Binds a whitelisted TrashChild: its name and path, then the select mark in multi-select or the
 * remove text otherwise, never both. Neither tap changes the child. The mark sends the wanted
 * state, the inverse of the current flag, and remove calls onDelete with the last argument always
 * true. The listener does the change and the refresh.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;

/**
 * A whitelisted item: name and path, with a select mark in select mode and a remove button
 * otherwise. Remove takes the item off the stored whitelist.
 */
public class TrashWhiteChildItemViewHolder extends ChildVH {
    /**
     * isSelected is the state asked for; it is not yet stored on the child.
     */
    public interface ChildCheckListener {
        void onSelectClicked(int groupPosition, int childPosition, boolean isSelected, TrashGroup trashGroup, TrashChild trashChild);

        void onDelete(int groupPosition, int childPosition, TrashGroup trashGroup, TrashChild trashChild, boolean isClearCacheVisible);
    }

    private final TextView nameText;
    private final TextView pathText;
    private final ImageView selectView;
    private final TextView removeView;

    public TrashWhiteChildItemViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tv_name);
        pathText = itemView.findViewById(R.id.tv_path);
        selectView = itemView.findViewById(R.id.iv_select);
        removeView = itemView.findViewById(R.id.tv_remove);
    }

    public void onBindView(final int groupPosition, final int childPosition, final TrashGroup group, final TrashChild child, final ChildCheckListener listener, boolean isMultiSelect) {
        nameText.setText(child.getName());
        pathText.setText(child.getPath());
        // The select mark and the remove text take turns, so only one of the two taps can be made
        // in each mode.
        selectView.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
        removeView.setVisibility(isMultiSelect ? View.GONE : View.VISIBLE);
        selectView.setImageResource(child.isSelect() ? R.drawable.ic_choose : R.drawable.ic_un_choose);
        selectView.setOnClickListener(v -> {
            if (listener != null) {
                // The flag stays unchanged here; the mark changes only after the listener applies
                // it and the row is bound again.
                listener.onSelectClicked(groupPosition, childPosition, !child.isSelect(), group, child);
            }
        });
        removeView.setOnClickListener(v -> {
            if (listener != null) {
                // This row always passes isClearCacheVisible as true.
                listener.onDelete(groupPosition, childPosition, group, child, true);
            }
        });
    }
}
