/*
 * Static helpers for the lock UI: pass-throughs to CommonUtil for the stored PropertiesModel,
 * drawable lookup by name, and skin-aware loading of drawables and bitmaps. Each skin helper reads
 * "current_skin" from SPHelper on every call. The value "default", which is also the fallback when
 * nothing is stored, loads from the app's own resources through ContextCompat; any other value
 * asks SkinManager. prepareDrawable and setIntrinsicBounds size a drawable to its intrinsic
 * dimensions.
 */
package com.cylerix.android.keepsafe.lock.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.pelrivik.android.base.common.PropertiesModel;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.skin.SkinManager;

public class ApkUtil {

    public static PropertiesModel getProperties() {
        return CommonUtil.getProperties();
    }

    /**
     * Resolves a drawable by name at runtime through Resources.getIdentifier in this app's
     * package; 0 means no such drawable exists.
     */
    public static int getDrawableId(Context context, String imgName) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(imgName, "drawable", packageName);
    }

    public static void saveProperties(PropertiesModel model) {
        CommonUtil.saveProperties(model);
    }

    /**
     * Returns the same instance it was given, null included; bitmap drawables also get
     * anti-aliasing.
     */
    public static Drawable prepareDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0,
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());

            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable br = (BitmapDrawable) drawable;
                br.setAntiAlias(true);
            }
        }
        return drawable;
    }

    /**
     * Any failure from either source is caught and printed, so callers get null and must check for
     * it.
     */
    public static Drawable getSkinDrawable(Context context, int resId) {
        String currSkin = SPHelper.getInstance().getString("current_skin", "default");
        Drawable result = null;
        try {
            if (currSkin.equals("default")) {
                result = ContextCompat.getDrawable(context, resId);
            } else {
                result = SkinManager.getInstance().getDrawable(resId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Exceptions propagate to the caller here, and the resource must resolve to a BitmapDrawable
     * in the active skin or the cast fails.
     */
    public static Bitmap getSkinBitmap(Context context, int resId) {
        String currSkin = SPHelper.getInstance().getString("current_skin", "default");
        L.debug("SkinManager getBitmap  currSkin >> " + currSkin);
        Bitmap result;
        if (currSkin.equals("default")) {
            result = ((BitmapDrawable) ContextCompat.getDrawable(context, resId)).getBitmap();
        } else {
            L.debug("SkinManager getBitmap  SkinManager.getInstance().getBitmap >> " + resId);
            result = ((BitmapDrawable) SkinManager.getInstance().getDrawable(resId)).getBitmap();
        }
        return result;
    }

    /**
     * With the default skin, a missing name (identifier 0) yields null without calling
     * ContextCompat. Other skins look the name up in SkinManager, and any thrown failure is also
     * returned as null.
     */
    public static Drawable getSkinDrawableByName(Context context, String resId) {
        String currSkin = SPHelper.getInstance().getString("current_skin", "default");
        Drawable result = null;
        try {
            if (currSkin.equals("default")) {
                int id = getDrawableId(context, resId);
                if (id != 0) {
                    result = ContextCompat.getDrawable(context, id);
                }
            } else {
                result = SkinManager.getInstance().getDrawableByName(resId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /** Gives a drawable its own size as bounds; null is ignored. */
    public static void setIntrinsicBounds(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }
}
