/*
 * Image view drawn in code as a radio-style button: a filled rounded shape with a small white dot
 * when selected, a stroked outline otherwise. The corner radius and the dot inset are both derived
 * from one size attribute. Only the two-argument constructor reads the attributes and sets the
 * state-list drawable; the other constructors leave the image unset.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.cylerix.common.R;
import app.device.DisplayInfo;

public class CommonB11_3 extends AppCompatImageView {
    public CommonB11_3(@NonNull Context context) {
        super(context);
    }
    
    public CommonB11_3(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }
    
    public CommonB11_3(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonB11_3);
            int b11_3_size = typedArray.getDimensionPixelSize(R.styleable.CommonB11_3_b11_3_size, DisplayInfo.dp2px(24.0f));
            // Half of size makes the rectangle a circle when the view is size by size. The
            // attribute only drives these drawables and does not set the view's dimensions.
            int round = b11_3_size / 2;
    
            GradientDrawable unSelectDrawable = new GradientDrawable();
            unSelectDrawable.setShape(GradientDrawable.RECTANGLE);
            unSelectDrawable.setCornerRadius(round);
            int color = typedArray.getColor(R.styleable.CommonB11_3_b11_3_unSelect_color, ContextCompat.getColor(getContext(), R.color.c4));
            int stroke = typedArray.getDimensionPixelSize(R.styleable.CommonB11_3_b11_3_unSelect_stroke, DisplayInfo.dp2px(2.0f));
            // Outline only, with no fill color; the stroke defaults to 2dp.
            unSelectDrawable.setStroke(stroke, color);
    
            GradientDrawable selectDrawable = new GradientDrawable();
            selectDrawable.setShape(GradientDrawable.RECTANGLE);
            selectDrawable.setCornerRadius(round);
            int solid = typedArray.getColor(R.styleable.CommonB11_3_b11_3_Select_color, ContextCompat.getColor(getContext(), R.color.c5));
            selectDrawable.setColor(solid);
    
            GradientDrawable dotDrawable = new GradientDrawable();
            dotDrawable.setShape(GradientDrawable.OVAL);
            dotDrawable.setColor(Color.WHITE);
    
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{selectDrawable, dotDrawable});
            if (Build.VERSION.SDK_INT >= 23) {
                // Inset chosen to leave an 8dp dot: for the default 24dp, (24 − 8) / 2 = 8dp on
                // every side. Integer division floors odd differences, e.g. 25px and 8px give an
                // 8px inset.
                int _4dp = (b11_3_size - DisplayInfo.dp2px(8.0f)) / 2;
                layerDrawable.setLayerInset(1, _4dp, _4dp, _4dp, _4dp);
                // Layer gravity exists only from API 23. Below it the white oval gets no inset and
                // spans the layer's whole bounds.
                layerDrawable.setLayerGravity(1, Gravity.CENTER);
            }
    
            StateListDrawable stateListDrawable = new StateListDrawable();
            // First match wins, so the selected entry precedes the catch-all empty state set.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, layerDrawable);
            stateListDrawable.addState(new int[]{}, unSelectDrawable);
            setImageDrawable(stateListDrawable);
            typedArray.recycle();
        }
    }
}
