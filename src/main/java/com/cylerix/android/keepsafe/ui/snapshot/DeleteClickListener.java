package com.cylerix.android.keepsafe.ui.snapshot;

import android.view.View;

/**
 * The popup's delete entry: deletes the shown snapshot.
 */
class DeleteClickListener implements View.OnClickListener {
    private final PhotoFragment fragment;

    DeleteClickListener(PhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onDeleteClick(view);
    }
}
