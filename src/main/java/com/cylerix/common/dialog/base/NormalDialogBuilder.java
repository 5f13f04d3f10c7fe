/*
 * Adds up to four buttons (positive, negative, neutral and an extra one) to the base dialog and
 * wires their clicks. createDialog finds the button views by id in the content view and shows each
 * button whose text is set; the neutral and extra buttons also need their visible flag. The other
 * buttons are hidden together with their divider lines. A click calls the stored listener with the
 * dialog, or dismisses the dialog when no listener is stored. An optional custom view is appended
 * to the content layout before the content view is set on the dialog.
 */
package com.cylerix.common.dialog.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylerix.common.DrawableUtils;
import com.cylerix.common.R;

public class NormalDialogBuilder extends BaseDialog.Builder {
    private String positiveText = null;
    private String negativeText = null;
    private String neutralText = null;//中立按钮
    private String additionText = null;//补充按钮
    /**
     * The neutral button shows only when this flag is true and neutralText is not null.
     * additionVisible gates the extra button in the same way.
     */
    private boolean neutralVisible = false;
    private boolean additionVisible = false;
    private View customView;
    private DialogInterface.OnClickListener positiveListener = null;
    private DialogInterface.OnClickListener negativeListener = null;
    private DialogInterface.OnClickListener neutralListener = null;
    private DialogInterface.OnClickListener additionListener = null;

    public NormalDialogBuilder(Context context) {
        super(context);
    }

    /**
     * A resId of 0 is ignored, and any text and listener set earlier are kept. Otherwise the
     * resource text is read and cast to String.
     */
    public void setNegativeButton(int resId, DialogInterface.OnClickListener negativeListener) {
        if (resId != 0) {
            negativeText = (String)getContext().getText(resId);
            this.negativeListener = negativeListener;
        }
    }

    /**
     * The layout is inflated with no parent. The base builder then sets its layout params when it
     * attaches the view to the dialog.
     */
    public void setContentLayout(int resId) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(resId, null));
    }

    @Override
    public BaseDialog createDialog(final int style) {
        // The base builder has already set the title, attached the content view and sized the
        // window before the buttons are handled.
        final BaseDialog dialog = super.createDialog(style);

        TextView tvOK = null;
        View contentView = getContentView();
        if (contentView != null) {
            tvOK = (TextView)contentView.findViewById(R.id.dialog_btn_ok);
            TextView tvCancel = (TextView)contentView.findViewById(R.id.dialog_btn_cancel);
            View viewLineCancel = contentView.findViewById(R.id.dialog_line_cancel);
            TextView tvNeutral = (TextView)contentView.findViewById(R.id.dialog_btn_neutral);
            View viewLineNeutral = contentView.findViewById(R.id.dialog_line_neutral);
            TextView tvAddition = (TextView)contentView.findViewById(R.id.dialog_btn_addition);
            // The custom view is appended into dialog_content_layout, which is cast to ViewGroup.
            if (customView != null) {
                ((ViewGroup)contentView.findViewById(R.id.dialog_content_layout)).addView(customView);
            }
            if (positiveText != null) {
                // When positive text is set, the layout must contain dialog_btn_ok, because tvOK
                // is used here without a null check.
                tvOK.setText(positiveText);
                tvOK.setVisibility(View.VISIBLE);
                tvOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (positiveListener != null) {
                            // When a listener is present, the dialog is not dismissed here, so the
                            // listener decides whether it closes.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                // With no negative button, the right margin is set equal to the left one so that
                // the lone OK button sits evenly.
                if (negativeText == null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tvOK.getLayoutParams();
                    params.rightMargin = params.leftMargin;
                    tvOK.setLayoutParams(params);
                }
            } else {
                if (tvOK != null) {
                    tvOK.setVisibility(View.GONE);
                }
            }

            if (negativeText != null) {
                // As with OK, when negative text is set, the layout must contain
                // dialog_btn_cancel.
                tvCancel.setText(negativeText);
                tvCancel.setVisibility(View.VISIBLE);
                if (viewLineCancel != null) {
                    viewLineCancel.setVisibility(View.VISIBLE);
                }
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                // With no positive button, Cancel gets matching left and right margins, mirroring
                // the OK case.
                if (positiveText == null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tvCancel.getLayoutParams();
                    params.rightMargin = params.leftMargin;
                    tvCancel.setLayoutParams(params);
                }
            } else {
                if (tvCancel != null) {
                    tvCancel.setVisibility(View.GONE);
                    if (viewLineCancel != null) {
                        viewLineCancel.setVisibility(View.GONE);
                    }
                }
            }

            // Hidden unless both neutralText and neutralVisible are set. tvNeutral must then exist
            // in the layout.
            if (neutralText != null && neutralVisible){
                tvNeutral.setText(neutralText);
                tvNeutral.setVisibility(View.VISIBLE);
                if (viewLineNeutral != null){
                    viewLineNeutral.setVisibility(View.VISIBLE);
                }

                tvNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (neutralListener != null){
                            neutralListener.onClick(dialog,DialogInterface.BUTTON_NEUTRAL);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                if (neutralText == null){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tvCancel.getLayoutParams();
                    layoutParams.rightMargin = layoutParams.leftMargin;
                    tvNeutral.setLayoutParams(layoutParams);
                }
            } else {
                if (tvNeutral != null){
                    tvNeutral.setVisibility(View.GONE);
                    if (viewLineNeutral != null){
                        viewLineNeutral.setVisibility(View.GONE);
                    }
                }
            }

            //补充按钮
            if (additionText != null && additionVisible && tvAddition!= null){
                // The extra button is the only one that is null-checked before use, so layouts
                // without it still work.
                tvAddition.setText(additionText);
                tvAddition.setVisibility(View.VISIBLE);
                tvAddition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (additionListener != null){
                            // Reports BUTTON_POSITIVE as the which argument, the same value the OK
                            // button passes.
                            additionListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                if (tvAddition != null){
                    tvAddition.setVisibility(View.GONE);
                }
            }
        }
        if (contentView != null) {
            // Sets the content view on the dialog again, this time without explicit layout params.
            dialog.setContentView(contentView);
            // When OK is the only standard button (no negative or neutral text), it gets the
            // primary bottom-rounded background. The extra button is not considered in this check.
            if (positiveText != null && negativeText == null && neutralText == null) {
                DrawableUtils.setViewBackground(tvOK, ContextCompat.getDrawable(getContext(), R.drawable.skinning_btn_dialog_primary_round20_bottom));
            }
        }
        return dialog;
    }

    /**
     * This follows the same rules as setNegativeButton: a resId of 0 keeps the earlier text and
     * listener.
     */
    public void setPositiveButton(int resId, DialogInterface.OnClickListener positiveListener) {
        if (resId != 0) {
            positiveText = (String)getContext().getText(resId);
            this.positiveListener = positiveListener;
        }
    }
}
