package h.a0.a.bid;

import android.util.LongSparseArray;

/**
 * Joins the server-side and client-side bid results of one dispatch: onBids runs once, after
 * every enabled side has answered, with the results of both keyed by instance id.
 */
public abstract class DispatchCallback {
    private boolean s2sEnabled;
    private boolean c2sEnabled;
    private boolean s2sDone;
    private boolean c2sDone;
    private boolean finished;
    private final LongSparseArray<BidResult> results = new LongSparseArray<>();

    public abstract void onBids(LongSparseArray<BidResult> bids);

    public synchronized void setS2sEnabled(boolean enabled) {
        s2sEnabled = enabled;
    }

    public synchronized void setC2sEnabled(boolean enabled) {
        c2sEnabled = enabled;
    }

    /** A null result counts as an answer without bids. */
    public void onS2sBids(LongSparseArray<BidResult> bids) {
        synchronized (this) {
            merge(bids);
            s2sDone = true;
        }
        finishIfDone();
    }

    public void onC2sBids(LongSparseArray<BidResult> bids) {
        synchronized (this) {
            merge(bids);
            c2sDone = true;
        }
        finishIfDone();
    }

    private void merge(LongSparseArray<BidResult> bids) {
        if (bids == null) {
            return;
        }
        for (int i = 0; i < bids.size(); i++) {
            results.put(bids.keyAt(i), bids.valueAt(i));
        }
    }

    private void finishIfDone() {
        synchronized (this) {
            if (finished || (s2sEnabled && !s2sDone) || (c2sEnabled && !c2sDone)) {
                return;
            }
            finished = true;
        }
        onBids(results);
    }
}
