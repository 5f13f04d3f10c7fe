/*
 * Static helpers that put an image into an ImageView. Each Glide-based overload returns early on a
 * null view, picks a Context for Glide.with and differs only in what it passes to load: a path, a
 * Bitmap, a resource id or raw bytes. The shorter names such as loadImage(String, ImageView) and
 * display forward to load with a null context. setBitmap bypasses Glide, and compress decodes a
 * file and writes it back over the same path.
 */
package app.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads images into ImageViews through Glide; a null view is ignored.
 */
public class ImageLoader {

    public static void load(Context context, String path, ImageView view) {
        if (view == null) {
            return;
        }
        // A null context falls back to view.getContext(), so callers holding only a view still
        // reach Glide.
        Glide.with(context == null ? view.getContext() : context).load(path).into(view);
    }

    public static void load(Context context, Bitmap bitmap, ImageView view) {
        if (view == null) {
            return;
        }
        Glide.with(context == null ? view.getContext() : context).load(bitmap).into(view);
    }

    public static void load(String path, ImageView view) {
        load(null, path, view);
    }

    public static void loadImage(String path, ImageView view) {
        load(null, path, view);
    }

    public static void loadImage(Context context, Bitmap bitmap, ImageView view) {
        load(context, bitmap, view);
    }

    public static void display(String path, ImageView view) {
        load(null, path, view);
    }

    public static void loadImage(Context context, int resId, ImageView view) {
        if (view == null) {
            return;
        }
        Glide.with(context == null ? view.getContext() : context).load(resId).into(view);
    }

    /**
     * Icon bytes as stored for an app (for example a PNG).
     */
    public static void loadIcon(Context context, byte[] icon, ImageView view) {
        if (view == null) {
            return;
        }
        Glide.with(context == null ? view.getContext() : context).load(icon).into(view);
    }

    public static void setBitmap(Bitmap bitmap, ImageView view) {
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Re-encodes the JPEG at path with the given quality, in place; returns the path.
     */
    public static String compress(String path, int quality) {
        // decodeFile gives null for a missing or undecodable file; the path then comes back with
        // nothing written.
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
