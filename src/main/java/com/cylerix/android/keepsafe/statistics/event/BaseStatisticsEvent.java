package com.cylerix.android.keepsafe.statistics.event;

import com.syvitia.libs.statistics.BaseEvent;

/**
 * Gives each event instance its own counter, which subclasses cap at 3 in onResult.
 */
public abstract class BaseStatisticsEvent extends BaseEvent {
    // retries made after a failed report, reset on success
    int resendCount = 0;
}
