package com.cylerix.android.keepsafe.lock.util;

import android.os.CountDownTimer;

import com.cylerix.android.keepsafe.command.CountDownCommand;
import com.pelrivik.android.base.RxBus;

public class CountDownTimerUtils extends CountDownTimer {

    /**
     * One command instance is reused for every post, so a subscriber holding it sees later values.
     */
    CountDownCommand command;

    /**
     * @param millisInFuture
     *      The number of millis in the future from the call to {@link #start()}
     *   until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval
     *      The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public CountDownTimerUtils(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (command == null) {
            command = new CountDownCommand();
        }
        command.setDuration(millisUntilFinished);
        // Ticks post running false. Only onFinish posts true, with duration 0, so subscribers
        // detect the end by that flag.
        command.setRunning(false);
        RxBus.getInstance().post(command);
    }

    @Override
    public void onFinish() {
        if (command == null) {
            command = new CountDownCommand();
        }
        command.setDuration(0L);
        command.setRunning(true);
        RxBus.getInstance().post(command);
    }
}
