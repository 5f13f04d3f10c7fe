/*
 * Adds a scrolling HTML message, width sizing and window gravity on top of the button builder.
 * createDialog first runs the parent chain, which sets the title, buttons and window size. It then
 * fills the message view, widens the main layout to the screen width minus a margin on each side
 * unless fixedWidth is true, and finally applies the gravity.
 */
package com.cylerix.common.dialog.base;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylerix.common.R;
import app.device.DisplayInfo;

public class CustomDialogBuilder extends NormalDialogBuilder {
    private String message = null;
    /**
     * Passed unchanged to the window's setGravity at the end of createDialog.
     */
    private int gravity = 23;
    /**
     * 0 keeps the text size from the layout. Any other value is applied in sp units.
     */
    private float messageTextSize = 0;
    private boolean fixedWidth;

    public CustomDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public BaseDialog createDialog(int style) {
        BaseDialog dialog = super.createDialog(style);
        View contentView = getContentView();
        // Unlike the parent, this step assumes that a content view was set. Calling create without
        // one throws a NullPointerException here.
        TextView tvMsg = (TextView)contentView.findViewById(R.id.dialog_msg);

        if (tvMsg != null) {
            tvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
            // A null message hides the message view. An empty string still shows the view, with no
            // text in it.
            if (message != null) {
                // The converted text is stored back into the field. Each later createDialog call
                // therefore passes the already converted text through the replacement again.
                message = message.replace("\n", "<br>");
                tvMsg.setText(Html.fromHtml(message));
                // The message view's background is cleared so that only the dialog panel shows
                // behind the text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tvMsg.setBackground(null);
                } else {
                    tvMsg.setBackgroundDrawable(null);
                }
                tvMsg.setVisibility(View.VISIBLE);
                if (messageTextSize != 0) {
                    tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
                }
            } else {
                tvMsg.setVisibility(View.GONE);
            }
        }
        View mainLayout = contentView.findViewById(R.id.dialog_main_layout);
        if (mainLayout != null && !fixedWidth) {
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            if (params != null) {
                // For example, a screen width of 1080 with a 48 px margin gives 1080 - 96 = 984 px.
                params.width = DisplayInfo.getScreenWidth() - 2 * getContext().getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin_vertical);
            }
        }
        dialog.getWindow().setGravity(gravity);
        return dialog;
    }

    /**
     * Plain line breaks are allowed, because createDialog turns each one into an HTML break before
     * parsing.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
