/*
 * Process-wide singleton that, on init, opens battery.db once per application context and
 * registers two receivers: one passes every battery-changed broadcast to BatteryMonitor, and the
 * other takes the timing actions. getDaoSession returns null until init has run, so
 * BatteryHealthHelper needs init first. init is synchronized, and calling it again with the same
 * application context does nothing more.
 */
package app.battery.core.module.monitor.data.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cylerix.android.battery.receiver.BatteryTimingReceiver;

import app.battery.core.module.monitor.BatteryMonitor;
import app.battery.core.module.monitor.data.DaoMaster;
import app.battery.core.module.monitor.data.DaoSession;

/**
 * Opens the battery records database, feeds battery broadcasts to BatteryMonitor and takes the
 * timed-mode alarms.
 */
public class BatteryDataManager {
    private static final BatteryDataManager INSTANCE = new BatteryDataManager();
    private DaoSession daoSession;
    private BroadcastReceiver receiver;
    private Context app;

    public static BatteryDataManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app != this.app) {
            // A new application (process) opens its own database and registers its own receiver.
            this.app = app;
            daoSession = null;
            receiver = null;
        }
        if (daoSession == null) {
            // getWritableDb creates the file and table on first use through OpenHelper.onCreate.
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(app, "battery.db").getWritableDb()).newSession();
        }
        // The timing receiver is registered inside this branch, so it is added once, together with
        // the battery receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    BatteryMonitor.INSTANCE.update(c, intent);
                }
            };
            // The battery broadcast is sticky, so the current state arrives at once.
            Intent last = app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (last != null) {
                BatteryMonitor.INSTANCE.update(app, last);
            }
            IntentFilter timing = new IntentFilter(BatteryTimingReceiver.ACTION_TIMING);
            timing.addAction(BatteryTimingReceiver.ACTION_INNER);
            timing.addAction(BatteryTimingReceiver.ACTION_RECOVERY);
            // From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED limits the timing
            // receiver to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(new BatteryTimingReceiver(), timing, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(new BatteryTimingReceiver(), timing);
            }
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
