/*
 * A Glide bitmap transformation that center-crops to the requested size and then redraws the
 * result with rounded corners of a fixed pixel radius. equals, hashCode and the disk cache key all
 * combine a constant ID with the radius, so Glide reuses cached results only for the same radius.
 */
package com.syvitia.android.ad.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.bumptech.glide.load.resource.bitmap.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
    private float radius = 0f;

    public GlideRoundTransform(Context context, int dp) {
        super();
        // The radius uses the system display density, so with density 3.0 and dp 8 it is 24 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the bitmap exactly outWidth by outHeight, so the rounded rectangle
        // covers the whole output.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return roundBitmap(pool, source);
    }


    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && radius == ((GlideRoundTransform) o).radius;
    }

    @Override
    public int hashCode() {
        // Mixes the ID hash with the radius hash, which agrees with equals comparing only the
        // radius.
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius));
    }


    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (null == bitmap)
            return null;
        Bitmap result = null;
        try {
            // A Glide 4 pool returns a bitmap of this size cleared to transparent, so everything
            // outside the rounded rectangle stays transparent.
            result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            if (null == result) {
                result = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();

            // The shader paints the source at its own coordinates. The rectangle matches the
            // bitmap bounds, so the CLAMP edges never show.
            BitmapShader shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);

            paint.setAntiAlias(true);
            RectF rect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            result = null;
        }

        return result;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

        // The key is the ID bytes followed by the radius as 4 big-endian float bytes, the
        // ByteBuffer default. Changing either part stops entries cached under the old key from
        // matching.
        messageDigest.update(ID_BYTES);

        byte[] radisB = ByteBuffer.allocate(4).putFloat(radius).array();

        messageDigest.update(radisB);

    }
}
