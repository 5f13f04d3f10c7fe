package com.syvitia.android.ad.statistics.model;

import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.AdPaid;
import com.syvitia.android.ad.model.EventChannel;
import com.syvitia.android.ad.model.SelfAdInfo;

import java.util.UUID;

/**
 * What AgentApi needs to build one ad event report.
 */
public class ReportParam {
    public int unitId;
    public String source;
    public String event;
    public UUID uuid;
    public SelfAdInfo item;
    public String errorCode;
    public String gUnitId;
    public Integer isFinish;
    public Long showLen;
    public String appAdPos;
    public String game_id;
    public String game_cp_ad_position;
    public AdPaid adPaid;
    public EventChannel eventChannel;

    /**
     * Copies the ad's channel (game, game position, statistics app) onto the report; with
     * withPosition the ad's app position too (shown, clicked, filled and paid ads carry it).
     */
    public void update(boolean withPosition) {
        if (item == null) {
            return;
        }
        if (withPosition) {
            appAdPos = item.app_ad_position;
        }
        AdChannel channel = item.adChannel;
        if (channel != null) {
            game_id = channel.game_id;
            game_cp_ad_position = channel.game_cp_ad_position;
            eventChannel = AdChannel.getEventChannel(channel);
        }
    }
}
