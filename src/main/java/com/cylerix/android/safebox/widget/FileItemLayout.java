/*
 * Builds a vertical list of tappable rows from FileItem values. setUpData clears the layout, then
 * for each item adds a horizontal row of icon, title and tips text, in list order. A tap on a row
 * sends that row's item to the listener.
 */
package com.cylerix.android.safebox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The vault's file-type rows (audio, other files, apps): icon, title and a line of tips each;
 * a tap on a row goes to the listener.
 */
public class FileItemLayout extends LinearLayout {

    public FileItemLayout(Context context) {
        this(context, null);
    }

    public FileItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows stack from top to bottom, while each inner row keeps LinearLayout's default
        // horizontal orientation.
        setOrientation(VERTICAL);
    }

    public void setUpData(List<FileItem> items, OnFileItemClickListener listener) {
        // Clearing first lets setUpData be called again with a new list without duplicating rows;
        // an empty list leaves the layout empty.
        removeAllViews();
        for (FileItem item : items) {
            LinearLayout row = new LinearLayout(getContext());
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.iconResId);
            TextView title = new TextView(getContext());
            title.setText(item.titleResId);
            TextView tips = new TextView(getContext());
            tips.setText(item.tips);
            // A start padding of dp_10 (on the right in a right-to-left layout) separates the tips
            // from the title.
            tips.setPaddingRelative(getResources().getDimensionPixelSize(com.cylerix.android.keepsecure.R.dimen.dp_10), 0, 0, 0);
            row.addView(icon);
            row.addView(title);
            row.addView(tips);
            // The listener is captured once per call and checked at tap time, so with a null
            // listener the rows ignore taps.
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
            addView(row);
        }
    }

    /**
     * Immutable description of one row: the icon and title are resource ids, and tips is plain
     * text.
     */
    public static class FileItem {
        public final int iconResId;
        public final int titleResId;
        public final String tips;

        public FileItem(int iconResId, int titleResId, String tips) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.tips = tips;
        }
    }

    public interface OnFileItemClickListener {
        void onItemClick(FileItem item);
    }
}
