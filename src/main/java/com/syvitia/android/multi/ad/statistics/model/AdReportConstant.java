/*
 * Shared constants for ad reporting: two level numbers and, in the nested class, the event-name
 * strings sent with reports. Changing a string value changes the event name that is emitted, not
 * just the constant.
 */
package com.syvitia.android.multi.ad.statistics.model;

public class AdReportConstant {
    public static final int LV_SDK = 2;
    public static final int LV_AD = 3;

    /**
     * Constant names do not always mirror their values; for example REPORT_EVENT_AD_LOAD_RESULT
     * holds load_ad_result and REPORT_EVENT_AD_SHOULD_SHOW holds should_show, so search by value
     * when matching reported events.
     */
    public static class AdReportEvent {
        public static final String REPORT_EVENT_MANAGER_AD_SHOW = "manager_ad_show";

        public static final String REPORT_EVENT_HEARTBEAT = "heartbeat";

        /**
         * Filled, click, request and request-status events each come as a pair: a plain name and
         * the same name prefixed with sdk_.
         */
        public static final String REPORT_EVENT_AD_FILLED = "ad_filled";
        public static final String REPORT_EVENT_SDK_AD_FILLED = "sdk_ad_filled";

        public static final String REPORT_EVENT_AD_CLICK = "ad_click";
        public static final String REPORT_EVENT_SDK_AD_CLICK = "sdk_ad_click";

        public static final String REPORT_EVENT_AD_REQUEST = "ad_request";
        public static final String REPORT_EVENT_SDK_AD_REQUEST = "sdk_ad_request";
        // 广告状态
        public static final String REPORT_EVENT_AD_REQUEST_STATUS = "ad_request_status";
        public static final String REPORT_EVENT_SDK_AD_REQUEST_STATUS = "sdk_ad_request_status";
        // 上报请求广告失败事件
        public static final String REPORT_EVENT_AD_REQUEST_ERR = "ad_request_err";
        /**
         * Upgrade and limit share the ad_request_ prefix with the error event above but are
         * separate events.
         */
        public static final String REPORT_EVENT_AD_REQUEST_UPGRADE = "ad_request_upgrade";
        public static final String REPORT_EVENT_AD_REQUEST_LIMIT = "ad_request_limit";

        // 上报预加载停止事件
        public static final String REPORT_EVENT_STOP_PRELOAD = "ad_stop_preload";

        public static final String REPORT_EVENT_AD_LOAD = "ad_load";
        // 上报展示广告报错
        public static final String REPORT_EVENT_AD_SHOW_ERR = "ad_show_err";
        // 收益上报
        public static final String REPORT_EVENT_AD_REVENUE = "ad_revenue";
        // 上报异常统计
        public static final String REPORT_EVENT_AD_EXCEPTION = "ad_exception";
        // Ad初始化
        public static final String REPORT_EVENT_AD_INITIALIZE = "ad_initialize";
        //广告是否延迟展示
        public static final String REPORT_EVENT_AD_DELAY_SHOW = "ad_delay_show";
        // 上报立即展示广告
        public static final String REPORT_EVENT_AD_IMMEDIATELY_SHOW = "ad_immediately_show";
        // 上报比价
        public static final String REPORT_EVENT_AD_COMPARATIVE_PRICE = "ad_comparative_price";
        /**
         * Several values here and below drop the ad_ prefix (interact_launch, should_show,
         * register, waterfall), as heartbeat does above, so the prefix cannot be used to pick out
         * ad events.
         */
        public static final String REPORT_EVENT_INTERACT_LAUNCH = "interact_launch";
        public static final String REPORT_EVENT_AD_SHOULD_SHOW = "should_show";

        //注册
        public static final String REPORT_EVENT_AD_REGISTER = "register";
        public static final String REPORT_EVENT_AD_WATER_FALL = "waterfall";
        public static final String REPORT_EVENT_AD_SHOW_FAILED = "ad_show_failed";
        // 上报广告在缓存 池中 被自然淘汰
        public static final String REPORT_EVENT_CACHE_EXPIRE_EXCLUDE = "cache_expire_exclude";

        // 上报加载广告结果
        public static final String REPORT_EVENT_AD_LOAD_RESULT = "load_ad_result";
        /**
         * Every value is lowercase except the S2S bid value below, S2s_Bid, which has capitals and
         * must be matched with that exact case.
         */
        public static final String REPORT_EVENT_AD_CLICK_RETURN = "ad_click_return";

        //上报S2S bid 结果
        public static final String REPORT_EVENT_S2S_BID = "S2s_Bid";



        //上报 是否能展示广告
        public static final String REPORT_EVENT_CAN_SHOW_AD = "can_show_ad";

    }
}
