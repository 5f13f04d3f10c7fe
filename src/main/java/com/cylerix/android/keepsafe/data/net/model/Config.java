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
    public String ad_preload_switch;
    public String battery_low_alarm_threshold;
    public String battery_use_alarm_rule1;
    public String battery_use_alarm_rule2;
    public String battery_use_alarm_rule3;
    public String client_notification_remove_cd;
    public String client_notification_usage_cd;
    public String junkfiles_alarm_threshold;
    public String lowpower_alarm_threshold;
    public String memory_usage_refresh_interval;
    public String pwned_accounts;
    public String pwned_websites;
    public String real_junkfiles_notify_threshold_for_period;
    public String score_feedback_entry_switch;
    public String screen_on_auto_check_interval;
    public String speedtest_1st_download_file_url;
    public String speedtest_2nd_download_file_url;
    public String toolbar_prompt_cd;
    public String vip_feedback_entry_switch;
    public String waiting_page_delay;
    public String trash_clean_interval;
    public String cpu_cool_down_temperature;
    public String ram_clean_interval;
    public String ticket_feedback_entry_switch;
    /** How many installed apps the security scan checks at most (server setting). */
    public String virus_scanning_app_limit;
}
