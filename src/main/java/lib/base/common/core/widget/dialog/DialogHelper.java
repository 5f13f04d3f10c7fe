/*
 * Creates a titleless Dialog with the given content view, window gravity and dismiss listener, and
 * returns it without showing it.
 */
package lib.base.common.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

/**
 * Builds a plain dialog around a content view: theme 0 uses the default dialog theme, gravity 0
 * centres it.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    public static Dialog createDialog(Context context, int theme, View content, int gravity,
                                      DialogInterface.OnDismissListener onDismiss) {
        // With theme 0, Dialog uses the context's default dialog theme.
        Dialog dialog = new Dialog(context, theme);
        // This must come before setContentView, because requesting a window feature after content
        // has been added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            // Gravity 0 means no gravity, so it is replaced by CENTER; a value such as
            // Gravity.BOTTOM passes through unchanged.
            window.setGravity(gravity == 0 ? Gravity.CENTER : gravity);
        }
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }
}
