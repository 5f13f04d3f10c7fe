/*
 * Exposes a site check reply through getters only. Callers compare getData().getThreat_type() with
 * THREAT_TYPE_SAFE (0) or THREAT_TYPE_UNKNOWN (1); any other value has no name here.
 */
package com.cylerix.android.keepsafe.data.net.model;

/**
 * Site safety answer: code 0 with data.threat_type, else msg tells the failure.
 */
public class CheckSiteModel {
    public static final int THREAT_TYPE_SAFE = 0;
    public static final int THREAT_TYPE_UNKNOWN = 1;

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int threat_type;

        public int getThreat_type() {
            return threat_type;
        }
    }
}
