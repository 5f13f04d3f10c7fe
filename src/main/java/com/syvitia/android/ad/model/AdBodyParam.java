/*
 * A mutable bean for one ad event report: callers fill it through setters, and the getters hand
 * the values back, with the game fields converted by toNumber. Most fields are text. ad_type and
 * adUnitid are ints that default to 0, while show_length and is_finish are boxed so they can stay
 * null when never set.
 */
package com.syvitia.android.ad.model;

/**
 * The body of one ad event report (see TagAdEvent). Game ids and the game ad positions are sent
 * as numbers; a value that is not a number is left out.
 */
public class AdBodyParam {
    /**
     * Public, with a getter but no setter, so it is set by assigning the field directly.
     */
    public String event;
    private String adId;
    private String ad_app_id;
    /**
     * ad_type and adUnitid are primitives, so an unset value reads as 0 rather than null.
     */
    private int ad_type;
    private String adName;
    private String source;
    private int adUnitid;
    private String uuid;
    private String pos_name;
    /**
     * A boxed Long, unlike timestamp, so it stays null until setShow_length is called.
     */
    private Long show_length;
    private String code;
    private String ad_feature;
    private String app_feature;
    private String app_ad_position;
    /**
     * The revenue fields are kept as text, like AdPaid's fields of the same names.
     */
    private String paid_value;
    private String currency;
    private String precision;
    private String ad_network;
    /**
     * Boxed like show_length, so it is null until set.
     */
    private Integer is_finish;
    private String online_time;
    private String category;
    private long timestamp;
    /**
     * The three game fields hold raw text, and only their getters turn it into numbers.
     */
    private String game_id;
    private String game_ad_position;
    private String game_cp_ad_position;

    /**
     * Trims surrounding whitespace, then parses in base 10. For example " 42 " gives 42, while
     * "4.2" or a value beyond Long's range throws NumberFormatException and gives null. A null
     * input gives null.
     */
    private static Long toNumber(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getEvent() {
        return event;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAd_app_id() {
        return ad_app_id;
    }

    public void setAd_app_id(String ad_app_id) {
        this.ad_app_id = ad_app_id;
    }

    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getAdUnitid() {
        return adUnitid;
    }

    public void setAdUnitid(int adUnitid) {
        this.adUnitid = adUnitid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPos_name() {
        return pos_name;
    }

    public void setPos_name(String pos_name) {
        this.pos_name = pos_name;
    }

    public Long getShow_length() {
        return show_length;
    }

    public void setShow_length(Long show_length) {
        this.show_length = show_length;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAd_feature() {
        return ad_feature;
    }

    public void setAd_feature(String ad_feature) {
        this.ad_feature = ad_feature;
    }

    public String getApp_feature() {
        return app_feature;
    }

    public void setApp_feature(String app_feature) {
        this.app_feature = app_feature;
    }

    public String getApp_ad_position() {
        return app_ad_position;
    }

    public void setApp_ad_position(String app_ad_position) {
        this.app_ad_position = app_ad_position;
    }

    public String getPaid_value() {
        return paid_value;
    }

    public void setPaid_value(String paid_value) {
        this.paid_value = paid_value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getAd_network() {
        return ad_network;
    }

    public void setAd_network(String ad_network) {
        this.ad_network = ad_network;
    }

    public Integer getIs_finish() {
        return is_finish;
    }

    public void setIs_finish(Integer is_finish) {
        this.is_finish = is_finish;
    }

    public String getOnline_time() {
        return online_time;
    }

    public void setOnline_time(String online_time) {
        this.online_time = online_time;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * No default is filled in, so a timestamp that was never set reads 0.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Parsed again on every call rather than cached, so it always reflects the last value set;
     * "1001" gives 1001 and "g1" gives null.
     */
    public Long getGame_id() {
        return toNumber(game_id);
    }

    /**
     * Accepts any text, and nothing is checked until the getter parses it.
     */
    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public Long getGame_ad_position() {
        return toNumber(game_ad_position);
    }

    public void setGame_ad_position(String game_ad_position) {
        this.game_ad_position = game_ad_position;
    }

    /**
     * Uses the same conversion as the other game getters, so "  7" gives 7.
     */
    public Long getGame_cp_ad_position() {
        return toNumber(game_cp_ad_position);
    }

    public void setGame_cp_ad_position(String game_cp_ad_position) {
        this.game_cp_ad_position = game_cp_ad_position;
    }
}
