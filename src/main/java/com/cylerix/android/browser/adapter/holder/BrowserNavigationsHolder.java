package com.cylerix.android.browser.adapter.holder;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.android.browser.net.model.BroswerNavigations;

import app.storage.ImageLoader;

/**
 * One navigation tile of the browser home grid: the site's icon above its name.
 */
public class BrowserNavigationsHolder extends LinearLayout {
    private final ImageView icon;
    private final TextView name;

    public BrowserNavigationsHolder(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        addView(icon);
        addView(name);
    }

    public void bindData(BroswerNavigations item) {
        name.setText(item == null ? "" : item.name);
        if (item != null && item.icon != null) {
            try {
                ImageLoader.load(getContext(), item.icon, icon);
            } catch (Throwable e) {
                // Without a usable image loader (Glide's resources missing from the build) the tile shows its name only.
            }
        }
    }
}
