/*
 * Image view drawn in code as a check box: a filled rounded rectangle with a white checkmark when
 * selected, a rounded outline otherwise. It matches CommonB11_1 except that the default outline
 * color is white80 and the same checkmark asset is used on every API level. Only the two-argument
 * constructor reads the attributes and sets the drawable; the other constructors leave the image
 * unset.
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

public class CommonB11_2 extends AppCompatImageView {
    public CommonB11_2(@NonNull Context context) {
        super(context);
    }
    
    public CommonB11_2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }
    
    public CommonB11_2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonB11_2);
            // One corner radius, default 10dp, is shared by the outline and the filled state.
            int b11_round = typedArray.getDimensionPixelSize(R.styleable.CommonB11_2_b11_2_round, DisplayInfo.dp2px(10.0f));
    
            GradientDrawable unSelectDrawable = new GradientDrawable();
            unSelectDrawable.setShape(GradientDrawable.RECTANGLE);
            unSelectDrawable.setCornerRadius(b11_round);
            int color = typedArray.getColor(R.styleable.CommonB11_2_b11_2_unSelect_color, ContextCompat.getColor(getContext(), R.color.white80));
            int stroke = typedArray.getDimensionPixelSize(R.styleable.CommonB11_2_b11_2_unSelect_stroke, DisplayInfo.dp2px(2.0f));
            // Stroke only, with no fill color, so the unselected state is a hollow outline with a
            // default 2dp width.
            unSelectDrawable.setStroke(stroke, color);
    
            GradientDrawable selectDrawable = new GradientDrawable();
            selectDrawable.setShape(GradientDrawable.RECTANGLE);
            selectDrawable.setCornerRadius(b11_round);
            int solid = typedArray.getColor(R.styleable.CommonB11_2_b11_2_Select_color, ContextCompat.getColor(getContext(), R.color.c5));
            selectDrawable.setColor(solid);
    
            // The tint is passed as a color resource id, not a resolved color.
            Drawable img = DrawableUtils.getTintedDrawableRes(getContext(), R.drawable.svg_checkmark_2, R.color.white);
    
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{selectDrawable, img});
            // From API 23 the checkmark is inset 5dp per side. Below it there is no inset, so the
            // checkmark spans the full fill.
            if (Build.VERSION.SDK_INT >= 23) {
                int _5dp = DisplayInfo.dp2px(5.0f);
                layerDrawable.setLayerInset(1, _5dp, _5dp, _5dp, _5dp);
            }
    
            StateListDrawable stateListDrawable = new StateListDrawable();
            // Selected must be added before the empty state set, because the first matching entry
            // wins and the empty set matches everything.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, layerDrawable);
            stateListDrawable.addState(new int[]{}, unSelectDrawable);
            setImageDrawable(stateListDrawable);
            // Recycled after the last read.
            typedArray.recycle();
        }
    }
}
