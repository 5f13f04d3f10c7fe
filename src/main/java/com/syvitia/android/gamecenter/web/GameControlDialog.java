/*
 * Builds one AlertDialog up front from the game's name and description. Its two buttons only
 * forward to the caller's OperationCallBack, so the code that supplies the callback is what adds
 * the shortcut or shares.
 */
package com.syvitia.android.gamecenter.web;

import android.app.AlertDialog;
import android.content.Context;

import com.cylerix.android.keepsecure.R;

/**
 * The game window's "more" menu: the game's name and description, with "add to home screen" and
 * "share".
 */
public class GameControlDialog {
    private final AlertDialog dialog;

    public GameControlDialog(Context context, OperationCallBack callBack, String iconUrl, String name, String description) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(name)
                .setMessage(description)
                .setPositiveButton(R.string.s6_game_add_shortcut, (d, which) -> callBack.onAddShortcut())
                .setNeutralButton(R.string.s6_game_share, (d, which) -> callBack.onShare())
                .create();
    }

    /**
     * Shows the dialog built in the constructor; repeated calls reuse that one instance.
     */
    public void show() {
        dialog.show();
    }

    public interface OperationCallBack {
        void onAddShortcut();

        void onShare();
    }
}
