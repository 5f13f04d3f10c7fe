/*
 * Response of the config request. code and msg report the outcome, adConfigData carries the
 * config, and the other fields add country, request id, a test flag and two lists. Only isSuccess
 * reads code: 0 gives true, while 10004 or any other value gives false. A caller that treats 10004
 * differently must therefore read getCode itself.
 */
package com.jalvator.ads.optBean.net;

import java.util.List;

/**
 * Answer of the ad config request; code 0 is success, 10004 asks to retry later.
 */
public class AdConfigRsp {

    private int code;
    private String msg;
    /**
     * Can be null even when isSuccess is true, because nothing in this class ties the two
     * together.
     */
    private AdConfigData adConfigData;
    private String country;
    private String requestId;
    private boolean test;
    private List<Integer> reportEventIds;
    private List<Double> uarx;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public AdConfigData getAdConfigData() {
        return adConfigData;
    }

    public void setAdConfigData(AdConfigData adConfigData) {
        this.adConfigData = adConfigData;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public List<Integer> getReportEventIds() {
        return reportEventIds;
    }

    public void setReportEventIds(List<Integer> reportEventIds) {
        this.reportEventIds = reportEventIds;
    }

    public List<Double> getUarx() {
        return uarx;
    }

    public void setUarx(List<Double> uarx) {
        this.uarx = uarx;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
