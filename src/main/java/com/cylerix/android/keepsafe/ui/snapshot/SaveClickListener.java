package com.cylerix.android.keepsafe.ui.snapshot;

import android.view.View;

/**
 * The popup's save entry: saves the shown snapshot to the gallery.
 */
class SaveClickListener implements View.OnClickListener {
    private final PhotoFragment fragment;

    SaveClickListener(PhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSaveClick(view);
    }
}
