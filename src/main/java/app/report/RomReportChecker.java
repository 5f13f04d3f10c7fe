package app.report;

import com.pelrivik.android.base.utils.TimeUtil;

import app.storage.KeyValueStore;

/** The storage (ROM) report goes out at most once a day. */
public class RomReportChecker {

    /** True on the first call of each day; it marks the day as reported. */
    public static boolean shouldReport() {
        String today = TimeUtil.nowDate();
        if (today.equals(KeyValueStore.getInstance().getString("rom_report_date", ""))) {
            return false;
        }
        KeyValueStore.getInstance().putString("rom_report_date", today);
        return true;
    }
}
