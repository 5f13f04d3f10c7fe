package com.syvitia.libs.statistics.event;

/**
 * Retry policy an event may carry for failed reports.
 */
public interface EvenFailRetry {
}
