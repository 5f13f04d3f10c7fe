package com.cylerix.android.keepsafe.data.model;

import java.io.Serializable;

/**
 * Local version of a server-side library; -1 means none is stored yet. Sent as {"version": n}.
 */
public class WhiteListVersion implements Serializable {
    private long version;

    public WhiteListVersion() {
        this(-1);
    }

    public WhiteListVersion(long version) {
        this.version = version;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
