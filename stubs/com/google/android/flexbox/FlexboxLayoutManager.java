package com.google.android.flexbox;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Stand-in for Google's flexbox-layout library (not served by the registry here): lays items out
 * in one horizontal row instead of wrapping them; the flex settings are only kept.
 */
public class FlexboxLayoutManager extends LinearLayoutManager {
    private int flexDirection;
    private int justifyContent;

    public FlexboxLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
    }
}
