/*
 * RelativeLayout that keeps references to the parts of a native ad layout (media, title,
 * description, call-to-action, ad logo icon, icon) so rendering code can find and fill them. The
 * set...View methods only store a reference and never add the view to this layout. The text
 * setters write into whichever view is registered.
 */
package com.syvitia.android.multi.ad.view.nativeadrender;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NativeAdView extends RelativeLayout {

    private MediaView mediaView;
    private View titleView;
    private View descView;
    private View callToActionView;
    private AdIconView adLogoIconView;
    private AdIconView adIconView;

    /**
     * Only the Context constructor exists, so instances are built in code rather than inflated
     * from XML, which needs the AttributeSet constructor.
     */
    public NativeAdView(Context context) {
        super(context);
    }

    public AdIconView getAdIconView() {
        return adIconView;
    }

    public AdIconView getAdLogoIconView() {
        return adLogoIconView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public View getDescView() {
        return descView;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public View getTitleView() {
        return titleView;
    }

    public void setAdIconView(AdIconView adIconView) {
        this.adIconView = adIconView;
    }

    public void setAdLogoIconView(AdIconView adLogoIconView) {
        this.adLogoIconView = adLogoIconView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }
    public void setDesc(String desc) {
        // Text is written only when descView is a TextView, which includes Button; with no view
        // registered, or another view type, the text is dropped without error, so setDescView must
        // come first.
        if (descView instanceof TextView) {
            ((TextView)descView).setText(desc);
        } else if (descView instanceof Button) {
            ((Button)descView).setText(desc);
        }
    }

    public void setDescView(View descView) {
        this.descView = descView;
    }



    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setTitle(String title) {
        // Same rule as setDesc: the title view must be registered first and be a TextView, or the
        // text is ignored.
        if (titleView instanceof TextView) {
            ((TextView)titleView).setText(title);
        } else if (titleView instanceof Button) {
            ((Button)titleView).setText(title);
        }
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }


    public void setcallToActionViewText(String text) {
        if (callToActionView instanceof TextView) {
            ((TextView)callToActionView).setText(text);
        } else if (callToActionView instanceof Button) {
            ((Button)callToActionView).setText(text);
        }
    }

}
