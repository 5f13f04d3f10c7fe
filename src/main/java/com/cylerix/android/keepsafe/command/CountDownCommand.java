/*
 * An IBaseCommand holding a countdown's running flag and total duration, each with a getter and
 * setter; until set they read false and 0, since fields default to those values.
 */
package com.cylerix.android.keepsafe.command;

import com.cylerix.android.keepsafe.lock.command.IBaseCommand;

public class CountDownCommand implements IBaseCommand {



    //是否开始运行倒计时
    boolean running;


    long duration;


    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    // 获取倒计时总时间
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

}
