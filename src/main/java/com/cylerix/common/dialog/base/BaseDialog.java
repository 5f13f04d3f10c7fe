/*
 * Defines the dialog type and the base builder that the builders in this package extend. The
 * builder holds a context, a title and a content view. createDialog builds a dialog in the given
 * style, fills the title view found in the content view, and stretches the window to full width
 * with wrapped height. Subclasses override createDialog, call this version first, and then fill in
 * their own parts of the same content view.
 */
package com.cylerix.common.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylerix.common.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context = null;
        private String title = null;
        private View contentView = null;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public View getContentView() {
            return contentView;
        }

        public Context getContext() {
            return context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return  this;
        }

        /**
         * Uses the R.style.Dialog theme. Because create goes through createDialog, a subclass
         * override of createDialog runs as well.
         */
        public BaseDialog create() {
            return createDialog(R.style.Dialog);
        }

        public BaseDialog createDialog(int style) {
            BaseDialog dialog = new BaseDialog(context, style);
            if (contentView != null) {
                TextView tvTitle = (TextView) contentView.findViewById(R.id.dialog_title);
                if (tvTitle != null) {
                    tvTitle.getPaint().setFakeBoldText(true);
                    // A null or empty title hides the title view. Otherwise the title is parsed as
                    // HTML, so tags in it render as markup.
                    if (TextUtils.isEmpty(title)) {
                        tvTitle.setVisibility(View.GONE);
                    } else {
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(Html.fromHtml(title));
                    }
                }
            }
            if (contentView != null) {
                // R.style.Dialog's window is transparent: a view with no background gets a plain panel.
                if (contentView.getBackground() == null) contentView.setBackgroundResource(android.R.color.white);
                int nFlag = 0;
                nFlag &= ~0;
                // The view first fills the dialog. The window attributes are then copied so that
                // other settings survive, and only the width is set to MATCH_PARENT and the height
                // to WRAP_CONTENT. As a result the dialog spans the screen width and is only as
                // tall as its content.
                dialog.setContentView(contentView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT));

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window dialogWindow = dialog.getWindow();
                lp.copyFrom(dialogWindow.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
            // Both flags default to true, so back presses and outside touches close the dialog.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
