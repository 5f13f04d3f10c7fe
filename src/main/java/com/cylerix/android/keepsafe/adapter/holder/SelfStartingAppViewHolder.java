package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.view.View;

/**
 * One row of the self-starting app list: the app's icon and name (these entries carry no count).
 */
public class SelfStartingAppViewHolder extends DangerousPermissionsViewHolder {

    public SelfStartingAppViewHolder(Context context) {
        super(context);
        count.setVisibility(View.GONE);
    }
}
