/*
 * Image view that acts as a check box drawn entirely in code. When selected it shows a filled
 * rounded rectangle with a white checkmark, otherwise a rounded outline. Only the two-argument
 * constructor, the one used when inflating from XML, reads the attributes and builds the
 * state-list drawable; the other two constructors leave the image unset. setSelected switches
 * between the two looks.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.cylerix.common.DrawableUtils;
import com.cylerix.common.R;
import app.device.DisplayInfo;

public class CommonB11_1 extends AppCompatImageView {
    public CommonB11_1(@NonNull Context context) {
        super(context);
    }
    
    public CommonB11_1(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }
    
    public CommonB11_1(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonB11_1);
            // Corner radius shared by both states, defaulting to 10dp.
            int b11_round = typedArray.getDimensionPixelSize(R.styleable.CommonB11_1_b11_1_round, DisplayInfo.dp2px(10.0f));
    
            GradientDrawable unSelectDrawable = new GradientDrawable();
            unSelectDrawable.setShape(GradientDrawable.RECTANGLE);
            unSelectDrawable.setCornerRadius(b11_round);
            int color = typedArray.getColor(R.styleable.CommonB11_1_b11_1_unSelect_color, ContextCompat.getColor(getContext(), R.color.c4));
            int stroke = typedArray.getDimensionPixelSize(R.styleable.CommonB11_1_b11_1_unSelect_stroke, DisplayInfo.dp2px(2.0f));
            // The unselected state gets a stroke but no fill color, so it draws as an outline.
            unSelectDrawable.setStroke(stroke, color);
    
            GradientDrawable selectDrawable = new GradientDrawable();
            selectDrawable.setShape(GradientDrawable.RECTANGLE);
            selectDrawable.setCornerRadius(b11_round);
            int solid = typedArray.getColor(R.styleable.CommonB11_1_b11_1_Select_color, ContextCompat.getColor(getContext(), R.color.c5));
            selectDrawable.setColor(solid);
    
            int resId = R.drawable.svg_checkmark_2;
            // Below API 23 a separate checkmark asset is used, and no inset is applied there, so
            // it fills the whole layer.
            if (Build.VERSION.SDK_INT < 23) {
                resId = R.drawable.svg_checkmark_2_10dp;
            }
            Drawable img = DrawableUtils.getTintedDrawableRes(getContext(), resId, R.color.white);
    
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{selectDrawable, img});
            // From API 23 the checkmark layer is inset 5dp on every side; for example, a 30dp view
            // leaves a 20dp checkmark over the fill.
            if (Build.VERSION.SDK_INT >= 23) {
                int _5dp = DisplayInfo.dp2px(5.0f);
                layerDrawable.setLayerInset(1, _5dp, _5dp, _5dp, _5dp);
            }
    
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The state list returns the first matching entry, so the selected entry must come
            // before the empty catch-all, which matches every state.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, layerDrawable);
            stateListDrawable.addState(new int[]{}, unSelectDrawable);
            setImageDrawable(stateListDrawable);
            // Recycled only after every attribute has been read; the array must not be used
            // afterwards.
            typedArray.recycle();
        }
    }
}
