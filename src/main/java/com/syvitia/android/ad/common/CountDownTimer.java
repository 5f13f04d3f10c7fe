/*
 * Counts elapsed time upward, not remaining time, and drives itself through a Handler that reposts
 * one message type until the elapsed total reaches the target. Each pass adds the wall time since
 * the previous tick to mElapsedTime, so a cancel followed by start resumes from the saved total.
 * Time spent cancelled is not counted because start resets mLastTickTime. The no-argument Handler
 * binds to the Looper of the thread that builds the timer, and the callbacks run there.
 */
package com.syvitia.android.ad.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    /**
     * Total accumulated across start/cancel cycles; it is never reset, so one instance cannot be
     * restarted from zero.
     */
    private long mElapsedTime = 0;
    private boolean mCancelled = false;
    /**
     * Clock reading at the previous tick, taken from elapsedRealtime so that wall-clock changes do
     * not skew it.
     */
    private long mLastTickTime;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Adds the time since the last tick and reports it at once, but it removes the pending message
     * without posting a new one, so ticking stops until start() is called again.
     */
    public final CountDownTimer updateElapsed() {
        synchronized (CountDownTimer.this) {
            mHandler.removeMessages(MSG);
            long tickTime = mLastTickTime;
            mLastTickTime = SystemClock.elapsedRealtime();
            long countInterval = mLastTickTime - tickTime;
            mElapsedTime = (mElapsedTime + countInterval);

            onTick(mElapsedTime);
            return CountDownTimer.this;
        }
    }

    /**
     * Removing the queued message stops the loop, and the flag also stops a message that is
     * already being delivered.
     */
    public final void cancel() {
        synchronized (CountDownTimer.this) {
            mCancelled = true;
            mHandler.removeMessages(MSG);
        }
    }

    public final CountDownTimer start() {
        synchronized (CountDownTimer.this) {
            mCancelled = false;
            // If the target is already reached, onFinish fires synchronously and nothing is
            // posted. Otherwise the first message is sent immediately, so the first onTick comes
            // almost at once with a near-zero increment.
            if (mMillisInFuture > mElapsedTime) {
                mLastTickTime = SystemClock.elapsedRealtime();
                mHandler.sendMessage(mHandler.obtainMessage(MSG));
            } else {
                onFinish(mElapsedTime);
                return CountDownTimer.this;
            }
            return this;
        }
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish(long millisUntilFinished);

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountDownTimer.this) {
                if (mCancelled) {
                    return;
                } else {
                    // Only the gap since the last tick is added, so the total keeps accumulating
                    // across restarts.
                    long tickTime = mLastTickTime;
                    mLastTickTime = SystemClock.elapsedRealtime();
                    long countInterval = mLastTickTime - tickTime;
                    mElapsedTime = (mElapsedTime + countInterval);
                    if (mMillisInFuture <= mElapsedTime) {
                        onFinish(mElapsedTime);
                    } else {
                        onTick(mElapsedTime);
                        final long mElapsedTimeInterval = mMillisInFuture - mElapsedTime;

                        long delay;
                        // The delay lines the next tick up with a multiple of the interval. With
                        // interval 1000 and elapsed 2050, it is 1000 − 50 minus the time onTick
                        // took, so the next tick lands near 3000. When less than one interval is
                        // left, the delay is the remainder, so the last message triggers onFinish.
                        if (mElapsedTimeInterval > mCountdownInterval) {
                            delay = mLastTickTime + mCountdownInterval
                                    - SystemClock.elapsedRealtime() - (mElapsedTime % mCountdownInterval);
                        } else {
                            delay = mElapsedTimeInterval;
                        }

                        // If onTick ran longer than the interval, whole intervals are added until
                        // the delay is non-negative, which skips the missed ticks. For example,
                        // −350 becomes 650.
                        while (delay < 0) {
                            delay += mCountdownInterval;
                        }
                        sendMessageDelayed(obtainMessage(MSG), delay);


                    }
                }
            }
        }
    };
    /**
     * The only message type the Handler uses, so removeMessages(MSG) clears every pending tick.
     */
    private static final int MSG = 1;
}
