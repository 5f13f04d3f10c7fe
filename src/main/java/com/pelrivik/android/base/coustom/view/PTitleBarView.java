package com.pelrivik.android.base.coustom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelrivik.android.base.R;

/**
 * Title bar of the base screens: a left tip (back icon or text), the page title and a right tip (icon or
 * text) with an optional badge and a holder for custom right views. Taps go to the TitleBarListener.
 */
public class PTitleBarView extends LinearLayout
{
    private final TextView mLeft;
    private final TextView mTitle;
    private final TextView mRight;
    private final View mBadge;
    public final LinearLayout rightParentView;
    private TitleBarListener mListener;

    public PTitleBarView(Context context)
    {
        this(context, null);
    }

    public PTitleBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        // The app's theme colour, behind the white tips; a page may set its own colour.
        setBackgroundColor(ContextCompat.getColor(context, R.color.gradient_blue_start));
        mLeft = newTip(context);
        mTitle = newTip(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mRight = newTip(context);
        mBadge = new View(context);
        mBadge.setBackgroundColor(Color.RED);
        mBadge.setVisibility(GONE);
        rightParentView = new LinearLayout(context);
        rightParentView.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout right = new FrameLayout(context);
        right.addView(mRight);
        right.addView(mBadge, new FrameLayout.LayoutParams(height / 6, height / 6, Gravity.TOP | Gravity.END));
        addView(mLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        addView(mTitle, new LayoutParams(0, height, 1));
        addView(rightParentView, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        mRight.setVisibility(GONE);
        mLeft.setOnClickListener(v -> { if (mListener != null) mListener.onTitleLeftTipPressed(); });
        mTitle.setOnClickListener(v -> { if (mListener != null) mListener.onTitlePressed(); });
        mRight.setOnClickListener(v -> { if (mListener != null) mListener.onTitleRightTipPressed(); });
        rightParentView.setOnClickListener(v -> { if (mListener != null) mListener.onRightCustomViewPressed(); });
    }

    private static TextView newTip(Context context)
    {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER_VERTICAL);
        tip.setTextColor(Color.WHITE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        tip.setPadding(pad, 0, pad, 0);
        return tip;
    }

    public void setTitleBar(TitleBarListener listener)
    {
        mListener = listener;
    }

    public void setSubPageTitle(String title)
    {
        mTitle.setText(title);
    }

    public void setSubPageTitle(int titleRes)
    {
        mTitle.setText(titleRes);
    }

    /** A drawable id of -1 (or 0) keeps the current icon. */
    public void setPageLeftBackDrawable(Context context, int drawableRes)
    {
        if (drawableRes > 0)
        {
            mLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0);
        }
    }

    public void setLeftText(Context context, int textRes, int drawableRes)
    {
        mLeft.setText(textRes);
        mLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(Math.max(drawableRes, 0), 0, 0, 0);
    }

    /** Shows the right tip as an icon (drawableRes) or as text (textRes); -1 leaves that part out. */
    public void setPageRightBtn(Context context, int drawableRes, int textRes)
    {
        mRight.setVisibility(VISIBLE);
        mRight.setText(textRes > 0 ? context.getString(textRes) : "");
        mRight.setCompoundDrawablesRelativeWithIntrinsicBounds(Math.max(drawableRes, 0), 0, 0, 0);
    }

    public TextView getPageRight()
    {
        return mRight;
    }

    public void setPageRightGone()
    {
        mRight.setVisibility(GONE);
    }

    public void setPageRightInVisible()
    {
        mRight.setVisibility(INVISIBLE);
    }

    public void showRightBadge(boolean show)
    {
        mBadge.setVisibility(show ? VISIBLE : GONE);
    }

    public void setMediaEditClickable(boolean clickable)
    {
        mRight.setEnabled(clickable);
        mRight.setAlpha(clickable ? 1f : 0.5f);
    }

    public void setSelectClickable(boolean clickable)
    {
        mLeft.setEnabled(clickable);
        mLeft.setAlpha(clickable ? 1f : 0.5f);
    }

    /** Called after the selection changed; the right tip becomes usable again. */
    public void setMediaSelectChanged()
    {
        setMediaEditClickable(true);
    }

    /** Takes a color value (not a resource id), as the callers pass getColor(...) results; the tips stay readable on it. */
    public void setBackgroundColorResource(int color)
    {
        setBackgroundColor(color);
        int tip = androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5 ? Color.DKGRAY : Color.WHITE;
        mLeft.setTextColor(tip);
        mTitle.setTextColor(tip);
        mRight.setTextColor(tip);
    }

    public void setGone()
    {
        setVisibility(GONE);
    }

    public void setPageLeftGone()
    {
        mLeft.setVisibility(GONE);
    }
}
