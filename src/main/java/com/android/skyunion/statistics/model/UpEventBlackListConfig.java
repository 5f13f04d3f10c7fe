package com.android.skyunion.statistics.model;

import android.util.ArrayMap;

import java.util.List;

/**
 * Event blacklist as cached and as sent by the server. library maps a group ("1": whole events,
 * "2": event and property pairs) to event names and their properties.
 */
public class UpEventBlackListConfig {
    public long version;
    public ArrayMap<String, ArrayMap<String, List<String>>> library;
    /** Set by the server when the version asked for is already the newest. */
    public boolean is_latest;
    /** -1 when no version was held locally. */
    public long loacl_version;
}
