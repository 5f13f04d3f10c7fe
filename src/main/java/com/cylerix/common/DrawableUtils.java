/*
 * Loads drawables, tints them and applies them to views. Every tinting path ends in tintDrawable,
 * which wraps the drawable for tinting and then applies the color. Callers pass mutate() copies so
 * that the tint does not leak into other users of the same resource. Color resource ids are
 * resolved through the context's resources before tintDrawable is called. Load failures are
 * printed and end as a null result or an unchanged view.
 */
package com.cylerix.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DrawableUtils {

    /**
     * Sets the image first and then tints it, because tintImageView works on whatever drawable the
     * ImageView currently holds. A null view or a non-ImageView view is ignored.
     */
    public static void setTintedImageResource(View view, int id, int color) {
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageResource(id);
            tintImageView(view, color);
        }
    }

    /**
     * Expects an already resolved color value. Any exception is printed and turned into null, as
     * is a resource that yields no drawable.
     */
    public static Drawable getTintedDrawable(Context context, int drawableId, @ColorInt int color) {
        try {
            Drawable source = AppCompatResources.getDrawable(context, drawableId);
            if (source == null)
                return null;
            return tintDrawable(source.mutate(), color, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * colorId is a color resource id and is resolved through the view's resources. If the view has
     * no drawable, nothing changes. A missing color resource is printed and the view is left as it
     * was.
     */
    public static void tintImageView(View v, @ColorRes int colorId) {
        try {
            if (v != null && v instanceof ImageView) {
                Drawable drawable = ((ImageView) v).getDrawable();
                if (drawable == null)
                    return;
                drawable = tintDrawable(drawable.mutate(),
                        v.getContext().getResources().getColor(colorId), null);
                ((ImageView) v).setImageDrawable(drawable);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Drawable tintDrawable(@NonNull Drawable d, @ColorInt int color, @Nullable PorterDuff.Mode tintMode) {
        // On API 23 the drawable is wrapped through a reflective lookup of a support-library
        // helper. If that class or method is not present, every reflection error is swallowed and
        // the unwrapped drawable is tinted directly.
        if (Build.VERSION.SDK_INT == 23) {
            Drawable wrappedTemp = null;
            try {
                Class<?> clazz = Class.forName("android.support.v4.graphics.drawable.DrawableCompatLollipop");
                Method method = clazz.getMethod("wrapForTinting", Drawable.class);
                wrappedTemp = (Drawable) method.invoke(null, d);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                //Do Nothing
            }
            if (wrappedTemp != null) {
                d = wrappedTemp;
            }
        } else {
            d = DrawableCompat.wrap(d);
        }
        // A null tintMode keeps the wrapper's default mode, and only the color is set.
        if (tintMode != null) {
            DrawableCompat.setTintMode(d, tintMode);
        }
        DrawableCompat.setTint(d, color);
        return d;
    }

    /**
     * This is the same as getTintedDrawable, except that the color comes from a resource id. Only
     * a missing resource is caught and turned into null.
     */
    public static Drawable getTintedDrawableRes(Context context, @DrawableRes int drawableId, @ColorRes int colorId) {
        try {
            Drawable source = AppCompatResources.getDrawable(context, drawableId);
            if (source == null)
                return null;
            return tintDrawable(source.mutate(), context.getResources().getColor(colorId), null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setViewBackground(View view, Drawable drawable) {
        // API 16 and later use setBackground. Older releases fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
