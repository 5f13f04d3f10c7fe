package com.android.skyunion.component.service;

import android.content.Context;
import android.util.Log;

/**
 * Fallback that ComponentFactory returns when no safe-box provider is registered. It only logs.
 */
public class EmptySafeBoxProvider implements ISafeBoxProvider {
    @Override
    public void startSafeBoxActivity(Context context) {
        Log.e("EmptySafeBoxProvider", "EmptySafeBoxProvider  startSafeBoxActivity ");
    }
}
