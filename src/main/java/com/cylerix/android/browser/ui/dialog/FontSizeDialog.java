/*
 * Lets the user pick a text size as a percentage, previews it live on a sample text and saves it
 * under the "font_size" preference. initData restores the stored value, default 100, into the
 * label, the sample and the seek bar, and initListener registers this dialog as the seek-bar and
 * click listener. Each progress change redraws the label and the sample through setTv100. A click
 * on rl_font_size_dialog saves the current progress, reports it to the optional
 * OnFontSizeCheckListener and dismisses. Views are looked up from getView() on each use, and every
 * lookup tolerates a missing view.
 */
package com.cylerix.android.browser.ui.dialog;

import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.browser.R;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.SPHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FontSizeDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Optional receiver of the confirmed percentage, set through setOnFontSizeDialogCallBack. When
     * it is null the value is only saved.
     */
    @Nullable
    private OnFontSizeCheckListener mOnFontSizeDialogCallBack;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_font_size;
    }

    @Override
    protected void initData() {
        setFontSize();
    }

    @Override
    protected void initListener() {
        SeekBar seekBar;
        RelativeLayout relativeLayout;
        // Each lookup skips silently if the root or the target view is absent, so no listener is
        // attached when the layout lacks that view.
        View view = getView();
        View confirmView = null;
        if (view == null) {
            seekBar = null;
        } else {
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }
        View rootView = getView();
        if (rootView != null) {
            confirmView = rootView.findViewById(R.id.rl_font_size_dialog);
        }
        if (confirmView == null) {
            relativeLayout = null;
        } else {
            relativeLayout = (RelativeLayout) confirmView;
        }
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void initView(@Nullable View view) {
    }

    @Override
    public void onClick(@Nullable View view) {
        // Clicks that CommonUtil.isFastClick flags are dropped before anything is saved or
        // reported.
        if (CommonUtil.isFastClick()) {
            return;
        }
        Integer id = view == null ? null : Integer.valueOf(view.getId());
        if (id != null && id.intValue() == R.id.rl_font_size_dialog) {
            View rootView = getView();
            SeekBar seekBar = null;
            if (rootView != null) {
                seekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);
            }
            // If the seek bar cannot be found, 100 is saved, which matches the default that
            // setFontSize reads.
            int progress = seekBar == null ? 100 : seekBar.getProgress();
            // The value is stored before the callback runs, so a listener that reads "font_size"
            // already sees the new percentage.
            SPHelper.getInstance().putInt("font_size", progress);
            OnFontSizeCheckListener onFontSizeDialogCallBack = this.mOnFontSizeDialogCallBack;
            if (onFontSizeDialogCallBack != null) {
                onFontSizeDialogCallBack.onCheckFontSize(progress);
            }
            // Dismissal happens only for this view id, and other clicks leave the dialog open.
            dismiss();
        }
    }

    @Override
    public boolean onKey(@Nullable DialogInterface dialogInterface, int keyCode, @Nullable KeyEvent keyEvent) {
        // Returning false leaves key events, including back, to the default dialog handling.
        return false;
    }

    @Override
    public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so drags and programmatic setProgress calls both refresh the
        // preview.
        setTv100(progress);
    }

    @Override
    public void onStartTrackingTouch(@Nullable SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(@Nullable SeekBar seekBar) {
    }

    public final void setFontSize() {
        SeekBar seekBar;
        int fontSize = SPHelper.getInstance().getInt("font_size", 100);
        // The label and sample are set straight from the stored value, so they are filled even
        // when the seek bar is missing.
        setTv100(fontSize);
        // The animated setProgress(int, boolean) overload exists only from API 24, so older
        // releases set the position without animation.
        if (Build.VERSION.SDK_INT >= 24) {
            View view = getView();
            if (view == null) {
                seekBar = null;
            } else {
                seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
            }
            if (seekBar != null) {
                seekBar.setProgress(fontSize, true);
            }
        } else {
            View rootView = getView();
            SeekBar seekBar2 = rootView != null ? (SeekBar) rootView.findViewById(R.id.seek_bar) : null;
            if (seekBar2 != null) {
                seekBar2.setProgress(fontSize);
            }
        }
    }

    @NotNull
    public final FontSizeDialog setOnFontSizeDialogCallBack(@Nullable OnFontSizeCheckListener onFontSizeCheckListener) {
        this.mOnFontSizeDialogCallBack = onFontSizeCheckListener;
        // Returning this lets the setter be chained right after construction.
        return this;
    }

    private final void setTv100(int percent) {
        TextView percentView;
        TextView contentTextView;
        View view = getView();
        View contentView = null;
        if (view == null) {
            percentView = null;
        } else {
            percentView = (TextView) view.findViewById(R.id.tv_100);
        }
        if (percentView != null) {
            // For example, progress 120 shows "120%".
            percentView.setText(percent + "%");
        }
        View rootView = getView();
        if (rootView != null) {
            contentView = rootView.findViewById(R.id.tv_content);
        }
        if (contentView == null) {
            contentTextView = null;
        } else {
            contentTextView = (TextView) contentView;
        }
        // The size is computed in floating point. For example, 110% gives 1650 / 100 = 16.5,
        // and 0% gives size 0.
        if (contentTextView != null) {
            // Preview text: base size 15 scaled by the chosen percentage
            contentTextView.setTextSize((percent * 15f) / 100f);
        }
    }

    /**
     * Receives the confirmed percentage, the same value just written to "font_size".
     */
    public interface OnFontSizeCheckListener {
        void onCheckFontSize(int fontSize);
    }
}
