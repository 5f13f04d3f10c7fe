package com.pelrivik.android.base.coustom.view;

/**
 * Receives the taps on a PTitleBarView: left tip (back), right tips, a custom right view and the title.
 */
public interface TitleBarListener
{
    void onTitleLeftTipPressed();

    void onTitleRightTipPressed();

    void onTitleRight2TipPressed();

    void onRightCustomViewPressed();

    void onTitlePressed();
}
