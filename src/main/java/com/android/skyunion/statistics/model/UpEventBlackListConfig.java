package com.android.skyunion.statistics.model;

import android.util.ArrayMap;

import java.io.Serializable;
import java.util.List;

/**
 * Upload-event black list: library "1" holds whole events, "2" event and property pairs.
 * loacl_version is -1 when nothing was stored yet.
 */
public class UpEventBlackListConfig implements Serializable {
    public long version;
    public boolean is_latest;
    public long loacl_version;
    public ArrayMap<String, ArrayMap<String, List<String>>> library;
}
