package app.bootstrap.lib.core;

import android.app.Application;

import com.android.pelrivik.statistics.UpEventUtil;

/** Last start-up step of every process: reports the app's activation (app_open). */
public class Bootstrap {

    public static void init(Application application) {
        UpEventUtil.reportAppActivate();
    }
}
