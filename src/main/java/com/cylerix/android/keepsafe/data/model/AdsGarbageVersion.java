package com.cylerix.android.keepsafe.data.model;

import java.io.Serializable;

/**
 * Local version of a server-side library; -1 means none is stored yet. Sent as {"version": n}.
 */
public class AdsGarbageVersion implements Serializable {
    private long version;

    public AdsGarbageVersion() {
        this(-1);
    }

    public AdsGarbageVersion(long version) {
        this.version = version;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
