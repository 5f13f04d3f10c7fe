/*
 * Decodes image bytes and stretches the result to an exact width and height, recycling the
 * intermediate bitmap.
 */
package com.cylerix.android.keepsafe.lock.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.collection.ArrayMap;

public class BitmapUtil {

    public static ArrayMap<String, Bitmap> cache = new ArrayMap<>();

    /**
     * Null or empty data gives a blank ALPHA_8 bitmap of the requested size; bytes that fail to
     * decode, or any thrown error, give null.
     */
    public static Bitmap decodeAndScale(byte[] data, int width, int height) {
        try {
            if (data != null && data.length != 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                return scaleBitmap(bitmap, width, height);
            }
            return Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Matrix matrix = new Matrix();
        // 计算缩放比例
        float sx = (float) w / width;
        float sy = (float) h / height;
        // 取得想要缩放的matrix参数
        matrix.postScale(sx, sy);
        // 得到新的图片
        try {
            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            // createBitmap may return the source itself, so the source is recycled only when a new
            // bitmap was made.
            if (bm != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return bm;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
