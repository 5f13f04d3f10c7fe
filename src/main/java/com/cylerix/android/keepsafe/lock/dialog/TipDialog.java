/*
 * Builds an AlertDialog with a title, a message and the system OK and Cancel labels, and passes
 * each button press to the Callback if one was given. The three-argument constructor passes a null
 * callback, so both buttons then only close the dialog.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A titled tip with OK and Cancel buttons; the optional callback hears which one was pressed.
 */
public class TipDialog extends AlertDialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    public TipDialog(Context context, String title, String content) {
        this(context, title, content, null);
    }

    public TipDialog(Context context, String title, String content, final Callback callback) {
        super(context);
        setTitle(title);
        setMessage(content);
        // The labels come from android.R.string, so they follow the device language.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }
}
