package com.syvitia.libs.statistics.event;

import com.syvitia.libs.statistics.BaseEvent;

/**
 * Registration event; BaseEvent writes its requests to the local log.
 */
public abstract class TagRegisterEvent extends BaseEvent {
}
