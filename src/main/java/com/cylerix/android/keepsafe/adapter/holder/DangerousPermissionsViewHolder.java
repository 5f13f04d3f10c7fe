/*
 * Builds a permission-list row in code, without a layout file: a horizontal LinearLayout with a
 * 40dp icon, a name that stretches and a count text. bindData fills the three views from a
 * DangerousPermissionsApp, and subclasses reach the same views through the protected fields.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.cylerix.android.keepsecure.R;

/**
 * One row of the dangerous-permission list: the app's icon, its name and how many sensitive
 * permissions it holds.
 */
public class DangerousPermissionsViewHolder extends LinearLayout {
    protected final ImageView icon;
    protected final TextView name;
    protected final TextView count;

    public DangerousPermissionsViewHolder(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp turned into pixels with the screen density; for example, density 2.0 gives 24px,
        // used on all four sides and as the name's side padding.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // a full-width row: the name takes the room between the icon and the count
        setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        icon = new ImageView(context);
        name = new TextView(context);
        count = new TextView(context);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        addView(icon, new LayoutParams(size, size));
        name.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 gives the name all the room left after the icon and the count.
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(count);
    }

    public void bindData(DangerousPermissionsApp app) {
        // A null app leaves whatever the row showed before.
        if (app == null) {
            return;
        }
        name.setText(app.getName());
        byte[] bytes = app.getIcon();
        // A null byte array clears the image, so a reused row does not keep the last app's icon.
        icon.setImageBitmap(bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        // The count goes into the format resource as a string.
        count.setText(getContext().getString(R.string.SensitivePermissions_Items2, String.valueOf(app.getCount())));
    }
}
