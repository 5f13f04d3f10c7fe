package com.syvitia.android.ad.model;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * How the app dresses its self-served splash: backgrounds, its own icon (or a custom view) and
 * texts. A colour of 0 keeps the layout's colour.
 */
public class SplashTheme {
    public Drawable background;
    public Drawable appLayoutBackground;
    public View customIconView;
    public Object icon;
    public String title;
    public int titleColor;
    public String loading;
    public int loadingColor;
    public String content;
    public int contentColor;
}
