/*
 * Shows a system alert whose title is the game's shortcut name and whose message offers a
 * home-screen shortcut. OK calls the listener's onConfirm and Cancel calls its onCancel. setData
 * must come before show, or the title stays empty.
 */
package com.syvitia.android.gamecenter.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.cylerix.android.keepsecure.R;
import com.syvitia.android.gamecenter.web.model.CloseRep;

/**
 * Asked on leaving a game: put the game on the home screen (confirm) or just close it (cancel).
 */
public class LanuchIconConfirmDialog {
    private final Activity activity;
    private final OnOperationListener listener;
    private CloseRep.ShortCutData data;

    public LanuchIconConfirmDialog(Activity activity, OnOperationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(CloseRep.ShortCutData data) {
        this.data = data;
    }

    public void show() {
        // Each call builds a new dialog; closing it with back or an outside touch calls neither
        // listener method.
        new AlertDialog.Builder(activity)
                .setTitle(data == null ? null : data.getName())
                .setMessage(R.string.s6_game_add_shortcut)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onConfirm())
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel())
                .show();
    }

    public interface OnOperationListener {
        void onConfirm();

        void onCancel();
    }
}
