/*
 * Inflates item_permission_layout into this RelativeLayout from every constructor, so each way of
 * creating the row yields the same icon, name and tick children.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.lock.widget.tick.TickView;
import com.cylerix.android.keepsecure.R;

public class ItemPermission extends RelativeLayout {

    public ItemPermission(Context paramContext) {
        super(paramContext);
        initViews(paramContext);
    }

    private void initViews(Context paramContext) {
        LayoutInflater lf = LayoutInflater.from(paramContext);
        // attachToRoot true makes this view the parent of the inflated children, which is why the
        // findViewById calls below find them.
        lf.inflate(R.layout.item_permission_layout, this, true);
        ImageView acIvIcon = findViewById(R.id.ic_1);
        TextView acTvPermissionName = findViewById(R.id.tv_permission_1);
        TickView mCheckImg = findViewById(R.id.is_check_1);

    }

    public ItemPermission(Context paramContext,
                                AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initViews(paramContext);
    }

    public ItemPermission(Context paramContext,
                AttributeSet paramAttributeSet,
                          int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        initViews(paramContext);
    }
}
