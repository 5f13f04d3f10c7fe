/*
 * Builds a titled message dialog with positive and negative buttons on the shared normal dialog
 * layout. It returns the dialog without showing it. A button resource id of 0 leaves that button's
 * text unset, so the button stays hidden.
 */
package com.cylerix.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cylerix.common.R;
import com.cylerix.common.dialog.base.CustomDialogBuilder;

public class DialogUtils {

    public static Dialog showDialog(
            Context context,
            String strMessage,
            String strTitle,
            int nIdResPositive,
            int nIdResNegative,
            DialogInterface.OnClickListener positiveLister,
            DialogInterface.OnClickListener negativeLister) {

        CustomDialogBuilder builder = createBuilder(context);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        builder.setPositiveButton(nIdResPositive, positiveLister);
        builder.setNegativeButton(nIdResNegative, negativeLister);
        return builder.create();
    }

    private static CustomDialogBuilder createBuilder(Context context) {
        CustomDialogBuilder builder = new CustomDialogBuilder(context);
        // The layout must be set before create, because createDialog looks up the title, message
        // and button views inside it.
        builder.setContentLayout(R.layout.dialog_custom_normal);
        return builder;
    }
}
