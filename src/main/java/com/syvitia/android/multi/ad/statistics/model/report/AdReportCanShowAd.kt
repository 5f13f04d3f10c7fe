/*
 * Describes a "can_show_ad" statistics event as a mutable data class and builds a Gson JsonObject
 * from it for reporting. The JSON starts from the base parameters that AdReport supplies, and this
 * event's fields are then appended under snake_case keys.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

data class AdReportCanShowAd(
    override var event: String? = "can_show_ad",
    //广告组件
    var adAppId: String? = null,
    //广告能否展示
    var adCanShow: Int = 0,
    //广告layout id
    var adPlacementId: String? = null,
    //广告平台
    var adPlatform: String? = null,
    //广告单元id
    var adPositionId: String? = null,
    //加载失败错误
    var adErrMsg: String? = null,
    //广告类型
    var adType: Int = 0,
    //事件步骤
    var adStep: String? = null,
    //广告是否中止
    var adIsInterrupt: Int = 0,
) : AdReport() {
    /**
     * Appends nine keys after the base parameters. adCanShow, adType and adIsInterrupt are
     * non-null Ints that default to 0, so each is passed with a value even when it was never set.
     */
    override fun getReportJsonObject(): JsonObject {
        val json = getBaseParam()
        json.addNoNullProperty("ad_app_id", adAppId)
        json.addNoNullProperty("ad_can_show", adCanShow)
        json.addNoNullProperty("ad_placement_id", adPlacementId)
        json.addNoNullProperty("ad_platform", adPlatform)
        json.addNoNullProperty("ad_position_id", adPositionId)
        json.addNoNullProperty("ad_err_msg", adErrMsg)
        json.addNoNullProperty("ad_type", adType)
        json.addNoNullProperty("ad_step", adStep)
        json.addNoNullProperty("ad_is_interrupt", adIsInterrupt)
        return json
    }
}
