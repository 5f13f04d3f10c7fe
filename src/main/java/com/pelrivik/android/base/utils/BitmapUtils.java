/*
 * Turns drawables into bitmaps or compressed bytes, and turns bytes back into bitmaps, stretched
 * to a size when one is asked for. drawableToBytes builds on drawableToBitmap. The float and
 * decodeByteArray variants all lead into the int decodeBytes, so null and failure handling lives
 * in those two methods.
 */
package com.pelrivik.android.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers: drawable to bitmap or bytes, bytes to a scaled bitmap.
 */
public class BitmapUtils {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable that already holds a bitmap gives that bitmap back without drawing. One
        // whose bitmap is null falls through to the drawing path below.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a plain color drawable, report -1. Clamping to
        // 1 keeps createBitmap from throwing and gives a 1x1 bitmap.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Null for a null drawable or when compressing fails.
     */
    public static byte[] drawableToBytes(Drawable drawable, Bitmap.CompressFormat format) {
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality is fixed at 100. Lossless formats such as PNG ignore the value.
            bitmap.compress(format, 100, out);
            return out.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes and stretches to width by height; null when the data is empty or cannot be decoded.
     */
    public static Bitmap decodeBytes(byte[] data, int width, int height) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // When width or height is zero or negative, scaling is skipped and the bitmap keeps
            // its decoded size. A null here means the bytes could not be decoded.
            if (bitmap == null || width <= 0 || height <= 0) {
                return bitmap;
            }
            // Stretches to exactly width by height without keeping the aspect ratio, with
            // filtering on.
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeBytes(byte[] data, float width, float height) {
        // The casts truncate toward zero, so 99.9f becomes 99 px and 0.5f becomes 0, which skips
        // scaling.
        return decodeBytes(data, (int) width, (int) height);
    }

    public static Bitmap decodeByteArray(byte[] data, int width, int height) {
        return decodeBytes(data, width, height);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
