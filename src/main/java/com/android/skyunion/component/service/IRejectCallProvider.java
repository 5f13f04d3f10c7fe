package com.android.skyunion.component.service;

import android.content.Context;

/**
 * Contract for rejecting incoming calls. The meaning of type is left to the implementation.
 */
public interface IRejectCallProvider {


    /**
     * 拒绝来电
     *
     * @param context Context
     * @param type    int
     */
    void rejectCall(Context context, int type);
}
