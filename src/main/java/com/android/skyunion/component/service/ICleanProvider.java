package com.android.skyunion.component.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.WorkerThread;

public interface ICleanProvider {
    /**
     * 创建一个垃圾通知
     *
     * @return Notification
     */
    Notification createCleanNotification();

    void cleanJunk(Context context);

    /**
     * 设定清理的时间
     *
     * @param context   Context
     * @param delayTime long
     */
    void scheduleClean(Context context, long delayTime);

    /**
     * 创建通知的pendingIntent
     *
     * @param source String
     * @return PendingIntent
     */
    PendingIntent createCleanPendingIntent(String source);

    /**
     * 获取可以清理的垃圾大小
     *
     * @return int
     */
    @WorkerThread
    int getCleanableSize();

    /**
     * 是否可以清理指定mask
     *
     * @param cleanMask int
     * @return boolean
     */
    boolean isCleanEnabled(int cleanMask);

    /**
     * 清理所有
     *
     * @param context Context
     */
    void cleanAll(Context context);

    /**
     * 开始加载广告
     */
    void loadAd();

    /**
     * 显示清理结果的activity
     * @param context Context
     * @param from int
     * @param scanedFileSize int
     * @param cleanedFileSize int
     * @param cleanFlag int
     */
    void showCleanResult(Context context, int from, int scanedFileSize, int cleanedFileSize, int cleanFlag);
}
