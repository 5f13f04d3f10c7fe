package com.android.skyunion.component.service;

import android.content.Context;

/**
 * Entry point of the safe-box module, registered with ComponentFactory.setSafeBoxProvider.
 */
public interface ISafeBoxProvider {

    void startSafeBoxActivity(Context context);
}
