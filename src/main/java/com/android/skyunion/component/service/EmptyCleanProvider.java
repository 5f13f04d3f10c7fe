/*
 * Placeholder clean provider: every action is a no-op, and every query returns a neutral value.
 */
package com.android.skyunion.component.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * 空实现，不包含逻辑代码
 */
public class EmptyCleanProvider implements ICleanProvider {
    @Override
    public void showCleanResult(Context context, int from, int scanedFileSize, int cleanedFileSize, int cleanFlag) {

    }

    @Override
    public Notification createCleanNotification() {
        // Returns a new, blank Notification rather than null.
        return new Notification();
    }

    @Override
    public void cleanJunk(Context context) {

    }

    @Override
    public void scheduleClean(Context context, long delay) {

    }

    @Override
    public PendingIntent createCleanPendingIntent(String source) {
        // Unlike the notification, this returns null, so callers must check the PendingIntent
        // before using it.
        return null;
    }

    @Override
    public int getCleanableSize() {
        // Reports nothing to clean, and isCleanEnabled below reports every mask as disabled.
        return 0;
    }

    @Override
    public boolean isCleanEnabled(int rubbishMask) {
        return false;
    }

    @Override
    public void cleanAll(Context context) {

    }

    @Override
    public void loadAd() {

    }
}
