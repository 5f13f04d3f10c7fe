package com.cylerix.android.keepsafe.data.net.model;

import java.io.Serializable;

/**
 * Remote thresholds, as text: storage "threshold/count", temperatures and memory in numbers.
 */
public class Config implements Serializable {
    public String storage_space_notify_threshold;
    public String cpu_temperture_alarm_threshold;
    public String memory_alarm_threshold;
    /** "0" shows the banner at the bottom of the phone boost list. */
    public String speedup_bottom_ads_switch;
}
