package com.cylerix.android.keepsafe.lock.ui;

/**
 * 加锁页面回调
 */
public interface LockCallBack {

    /**
     * 状态变化
     *
     * @param state 当前状态
     */
    void onStateChanged(int state);

    /**
     * 执行完成
     */
    void onComplete();
}
