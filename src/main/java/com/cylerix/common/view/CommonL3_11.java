/*
 * Settings-style row built from an inflated layout. It has an optional avatar, a title, a tip
 * line, right-side text, an arrow, a switch and a red marker. XML attributes set the initial
 * content and visibility once, in initViews. The public setters then update single children, each
 * either showing or hiding its view depending on whether content is given or simply setting it.
 * The switch is exposed directly and through setChecked and setSwitchListener.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;

import com.cylerix.common.DrawableUtils;
import com.cylerix.common.R;

public class CommonL3_11 extends LinearLayout {
    private ImageView ivAvatar;
    private TextView tvText;
    private TextView tvTip;
    private ImageView ivRightArrow;
    private TextView tvRightText;
    private SwitchCompat viewSwitch;
    private ImageView ivRed;

    public CommonL3_11(Context context) {
        super(context);
        initViews(null);
    }

    public CommonL3_11(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public CommonL3_11(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // The two-argument inflate attaches the layout's children to this LinearLayout, so the
        // lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_common_l3_11, this);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvText = findViewById(R.id.tv_text);
        tvTip = findViewById(R.id.tv_tip);
        ivRed = findViewById(R.id.iv_red);
        ivRightArrow = findViewById(R.id.iv_right_arrow);
        viewSwitch = findViewById(R.id.view_switch);
        tvRightText = findViewById(R.id.tv_right_text);
        // Without attributes (construction from code), every child keeps the visibility and text
        // from the layout file.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonL3_11);

            String text = typedArray.getString(R.styleable.CommonL3_11_labelTitle);
            // The title is set even when absent, where null shows empty text, and its visibility
            // is left as the layout has it.
            tvText.setText(text);

            String tip = typedArray.getString(R.styleable.CommonL3_11_labelText);
            // Tip, avatar and right text are each shown only when supplied and set GONE otherwise,
            // so they take no space.
            if (!TextUtils.isEmpty(tip)) {
                tvTip.setVisibility(VISIBLE);
                tvTip.setText(tip);
            } else {
                tvTip.setVisibility(GONE);
            }

            Drawable avatar = typedArray.getDrawable(R.styleable.CommonL3_11_labelImg);
            if (avatar != null) {
                ivAvatar.setVisibility(VISIBLE);
                ivAvatar.setImageDrawable(avatar);
            } else {
                ivAvatar.setVisibility(GONE);
            }

            // Arrow and switch stay hidden unless their flag is given as true.
            boolean isShowRightArrow = typedArray.getBoolean(R.styleable.CommonL3_11_labelIsShowRightArrow, false);
            ivRightArrow.setVisibility(isShowRightArrow ? VISIBLE : GONE);
            boolean isShowRightSwitch = typedArray.getBoolean(R.styleable.CommonL3_11_labelIsShowRightSwitch, false);
            viewSwitch.setVisibility(isShowRightSwitch ? VISIBLE : GONE);
            String rightText = typedArray.getString(R.styleable.CommonL3_11_labelRightText);
            if (!TextUtils.isEmpty(rightText)) {
                tvRightText.setVisibility(VISIBLE);
                tvRightText.setText(rightText);
            } else {
                tvRightText.setVisibility(GONE);
            }
            typedArray.recycle();
        }
    }

    public SwitchCompat getSwitchCompat() {
        return viewSwitch;
    }

    public void setChecked(boolean isChecked) {
        // A CompoundButton calls its listener when the checked state actually changes, so set the
        // initial state before attaching a listener to avoid an unwanted callback.
        viewSwitch.setChecked(isChecked);
    }

    public void setData(int resourceId, @StringRes int textId, @StringRes int tipId) {
        // The avatar image is applied whatever its value and its visibility is not changed. A zero
        // text or tip id means absent and hides that line.
        ivAvatar.setImageResource(resourceId);
        if (textId != 0) {
            tvText.setVisibility(VISIBLE);
            tvText.setText(textId);
        } else {
            tvText.setVisibility(GONE);
        }
        if (tipId != 0) {
            tvTip.setVisibility(VISIBLE);
            tvTip.setText(tipId);
        } else {
            tvTip.setVisibility(GONE);
        }
    }

    public void setIvRightArrow(int width, int resourceId, int color) {
        ivRightArrow.setVisibility(VISIBLE);
        // Height also takes the width argument, so the arrow is square; the existing layout params
        // object is changed directly.
        ivRightArrow.getLayoutParams().width = width;
        ivRightArrow.getLayoutParams().height = width;
        DrawableUtils.setTintedImageResource(ivRightArrow, resourceId, color);
    }
    public void setLabelTitle(int text) {
        // Resource variant. Unlike setTitle it never changes visibility, so a title hidden by
        // setData stays hidden.
        tvText.setText(text);
    }

    public void setLabelTitle(String text) {
        tvText.setText(text);
    }

    public void setRedVisibly(int visibility) {
        // Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
        ivRed.setVisibility(visibility);
    }

    public void setRightArrowVisibly(int visibility) {
        ivRightArrow.setVisibility(visibility);
    }

    public void setRightTxt(String text) {
        if (!TextUtils.isEmpty(text)) {
            tvRightText.setVisibility(VISIBLE);
            tvRightText.setText(text);
        } else {
            tvRightText.setVisibility(GONE);
        }
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        // Replaces any earlier listener.
        viewSwitch.setOnCheckedChangeListener(listener);
    }

    public void setTips(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            tvTip.setVisibility(VISIBLE);
            tvTip.setText(tip);
        } else {
            tvTip.setVisibility(GONE);
        }
    }

    public void setTitle(String text) {
        // Null or empty hides the title line instead of showing blank text.
        if (!TextUtils.isEmpty(text)) {
            tvText.setVisibility(VISIBLE);
            tvText.setText(text);
        } else {
            tvText.setVisibility(GONE);
        }
    }
}
