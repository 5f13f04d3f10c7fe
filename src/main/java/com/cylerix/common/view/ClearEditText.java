/*
 * Adds a clear icon to an AppCompat edit text, kept in the right compound-drawable slot, and
 * empties the field when a touch is released over that icon. The icon is held in clearIcon.
 * setClearIconVisible swaps it in or out of slot 2 and keeps the other three drawables, and the
 * setCompoundDrawables overrides adopt any non-null right drawable as the new icon. Focus, text
 * and enabled changes each recompute whether the icon is shown. A static helper builds a
 * horizontal shake animation.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.cylerix.common.DrawableUtils;
import com.cylerix.common.R;
import com.cylerix.common.rtlcompat.RtlCompat;
import app.device.DisplayInfo;

public class ClearEditText extends AppCompatEditText {
    
    /**
     * Drawable used as the clear button. It is kept while hidden, because hiding passes null to
     * the slot and the setter overrides only overwrite this field with non-null values.
     */
    private Drawable clearIcon;
    
    public ClearEditText(Context context) {
        super(context);
        initClearIcon(null);
    }
    
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearIcon(attrs);
    }
    
    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon(attrs);
    }
    
    /**
     * Takes an existing right drawable from XML as the icon, otherwise builds the default one. The
     * initial hide is skipped in the layout editor, so an XML right drawable still previews there.
     */
    private void initClearIcon(AttributeSet attrs) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            clearIcon = drawables[2];
        }
        if (clearIcon == null) {
            // No end drawable given in XML: use the default clear icon
            int textColor = ContextCompat.getColor(getContext(), R.color.c8);
            clearIcon = DrawableUtils.getTintedDrawable(getContext(), R.drawable.svg_tprompt_close, textColor);
            clearIcon.setBounds(0, 0, DisplayInfo.dp2px(10.0f), DisplayInfo.dp2px(10.0f));
        }
        if (!isInEditMode()) {
            setClearIconVisible(false);
        }
    }
    
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // Gaining focus shows the icon only for an enabled field with text; losing focus
            // always hides it.
            boolean hasText = isEnabled() && getText().length() > 0;
            setClearIconVisible(hasText);
        } else {
            setClearIconVisible(false);
        }
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Runs on every edit, including the setText("") from the touch handler, which is how a
        // clear also hides the icon. This check does not look at focus.
        setClearIconVisible(text.length() > 0 && isEnabled());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        if (compoundDrawables != null && isEnabled()) {
            Drawable right = compoundDrawables[2];
            // Slot 2 is non-null only while the icon is shown, or when another right drawable was
            // set, which the overrides also adopt as clearIcon. A hidden icon therefore cannot be
            // tapped.
            if (right != null) {
                int action = event.getAction();
                // Clear the text when the touch is released over the clear icon
                if (action == MotionEvent.ACTION_UP) {
                    float touchable = event.getX();
                    int width = right.getIntrinsicWidth();
                    
                    int x;
                    // The icon sits in the right slot in both directions, so its column ends at the
                    // right padding. Example: width 300, icon 30, right padding 10 gives x = 260,
                    // and a hit is 260 < x < 290 with both edges excluded.
                    if (RtlCompat.isRtl()) {
                        x = getWidth() - width - getPaddingRight();
                    } else {
                        x = getWidth() - width - getPaddingRight();
                    }
                    // Only the horizontal position is tested, so a release at any height inside
                    // the icon's column counts.
                    boolean isInnerWidth = touchable > x && touchable < (x + width);
                    if (isInnerWidth) {
                        setText("");
                    }
                }
            }
        }
        // The event is always passed on, so the release still reaches the normal edit-text touch
        // handling after the text is cleared.
        return super.onTouchEvent(event);
    }
    
    /**
     * @param show Whether need display cancel button
     */
    public void setClearIconVisible(boolean show) {
        // Null in the right slot removes the icon. The call routes through setCompoundDrawables,
        // whose override then leaves clearIcon unchanged.
        Drawable rightIcon = show ? clearIcon : null;
        // Pass in intrinsic width and height to set the width and height of the image
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1],
                rightIcon, compoundDrawables[3]);
    }
    
    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        if (right != null) {
            clearIcon = right;
        }
    }
    
    @Override
    public void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Here the third argument is the end slot; a non-null value is adopted as the icon just as
        // the right slot is above.
        super.setCompoundDrawablesRelative(start, top, right, bottom);
        if (right != null) {
            clearIcon = right;
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-evaluates after the state change, so disabling hides the icon and re-enabling a
        // non-empty field shows it regardless of focus.
        if (enabled && getText().length() > 0) {
            setClearIconVisible(true);
        } else {
            setClearIconVisible(false);
        }
    }
    
    /**
     * Set Shake
     */
    public void setShakeAnimation() {
        // Five cycles over one second; the animation is attached to the view with setAnimation.
        this.setAnimation(createShakeAnimation(5));
    }
    
    /**
     * Creates the shake animation
     *
     * @param counts number of shake cycles
     * @return {@link Animation}
     */
    public static Animation createShakeAnimation(int counts) {
        // Moves the view from 0 to 10px along x. The cycle interpolator maps progress t to
        // sin(2π·counts·t), so the offset swings between +10 and −10px. With counts 5 over 1000ms
        // each cycle takes 200ms, peaking at +10 after 50ms and at −10 after 150ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
    
    
}
