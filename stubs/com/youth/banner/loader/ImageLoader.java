// Stand-in for the com.youth.banner carousel (not served): puts an image into a view.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for the com.youth.banner carousel library (not served by the registry here): only the members the ad views use. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
