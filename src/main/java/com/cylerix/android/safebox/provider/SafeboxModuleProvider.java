/*
 * Implements the safe box service interface by opening the safe box screen from whatever context
 * the caller passes.
 */
package com.cylerix.android.safebox.provider;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.skyunion.component.service.ISafeBoxProvider;
import com.cylerix.android.safebox.ui.savebox.SafeBoxActivity;

public class SafeboxModuleProvider implements ISafeBoxProvider {


    @Override
    public void startSafeBoxActivity(Context context) {
        Log.e("SafeboxModuleProvider", "SafeboxModuleProvider  startSafeBoxActivity ");
        Intent payIntent = new Intent(context, SafeBoxActivity.class);
        // NEW_TASK is needed because the context may not be an activity, and Android refuses to
        // start an activity from a non-activity context without it.
        payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(payIntent);
    }
}
