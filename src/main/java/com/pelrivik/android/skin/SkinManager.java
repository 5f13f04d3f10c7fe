package com.pelrivik.android.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.base.AppContextHolder;

/**
 * Resources of the current lock-screen skin. Only the built-in skin exists, so every lookup reads
 * the app's own resources.
 */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return AppContextHolder.getInstance().getContext();
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context(), resId);
    }

    /** Null when the skin has no drawable of that name. */
    public Drawable getDrawableByName(String name) {
        Context context = context();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
