/*
 * Banner image loader that expects each path to be a SelfAdImage and loads its URL, prefixed with
 * Contrl.getSplashResponse, into the ImageView through Glide.
 */
package com.syvitia.android.ad.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.SelfAdImage;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {


    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        try {
            Context validContext = UIUtil.getValidContext(context);
            if(validContext != null) {
                // Any failure, such as a path of another type, is printed and leaves the image
                // empty.
                Glide.with(validContext).load(Contrl.getSplashResponse(validContext) + ((SelfAdImage) path).getUrl()).into(imageView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
