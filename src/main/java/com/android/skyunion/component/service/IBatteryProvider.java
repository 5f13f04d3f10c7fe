package com.android.skyunion.component.service;

import android.content.Context;
import android.content.Intent;

/**
 * Battery feature contract. Implementations are registered through
 * ComponentFactory.setBatteryProvider.
 */
public interface IBatteryProvider {

    /**
     * 打开电池页面
     * @param context ctx
     */
    void startBatteryActivity(Context context);

    /**
     * 处理电池相关的 intent
     * @param context ctx
     * @param intent intent
     */
    void handleBatteryIntent(Context context, Intent intent);
}
