// Stand-in for the HiSavana SDK's common utils (outside SDK): a plain ImageView, no circle clip.
package com.cloud.sdk.commonutil.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the HiSavana SDK's round image view: a plain ImageView (no circle clip). */
public class TranCircleImageView extends ImageView {
    public TranCircleImageView(Context context) {
        super(context);
    }

    public TranCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
