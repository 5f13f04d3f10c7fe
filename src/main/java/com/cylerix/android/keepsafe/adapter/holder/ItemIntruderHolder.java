/*
 * Inflates item_intruder_photo into this FrameLayout and keeps its photo and date views. bindData
 * loads the model's file path into the photo through ImageLoader and shows the date text as given.
 * A null model throws.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.IntruderPhotoModel;
import com.cylerix.android.keepsecure.R;

import app.storage.ImageLoader;

/**
 * One cell of the intruder grid: the photo with the time it was taken.
 */
public class ItemIntruderHolder extends FrameLayout {

    private final ImageView photo;
    private final TextView date;

    public ItemIntruderHolder(Context context) {
        super(context);
        // With attachToRoot true the layout's views sit inside this frame, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.item_intruder_photo, this, true);
        photo = findViewById(R.id.iv_intruder_photo);
        date = findViewById(R.id.tv_intruder_date);
    }

    public void bindData(IntruderPhotoModel model) {
        ImageLoader.loadImage(model.mFilePath, photo);
        date.setText(model.mDate);
    }
}
