/*
 * One entry in the results list of BidDataResponse: a status, an error code, an event id and an
 * instance id alongside the nested data object. Gson fills it through the @SerializedName keys,
 * and @Keep keeps those fields through shrinking.
 */
package com.syvitia.android.multi.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BidS2SResultResponse {
    /**
     * May be null when an entry has no data key, for example an entry that carries only a status
     * and an error code.
     */
    @SerializedName("data")
    private BidS2SResultDataResponse data;
    @SerializedName("errorcode")
    private int                      errorCode;
    @SerializedName("eventid")
    private int                      eventId;
    /**
     * Held as a long, so instance ids beyond the int range parse without overflow.
     */
    @SerializedName("instance_id")
    private long                     instanceId;
    @SerializedName("status")
    private int                      status;

    public BidS2SResultDataResponse getData() {
        return data;
    }

    public void setData(BidS2SResultDataResponse data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
