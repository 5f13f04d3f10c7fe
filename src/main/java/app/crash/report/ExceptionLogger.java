package app.crash.report;

import android.content.Context;
import android.util.Log;

import com.cylerix.android.keepsafe.util.CustomACRACrashSend;

import org.acra.ReportField;
import org.acra.data.CrashReportData;

/**
 * Catches uncaught exceptions in place of ACRA's own handler (whose sending service and process
 * kill don't fit here): each crash goes to the app's ACRA sender (CustomACRACrashSend), which
 * writes the crash log file and reports it; then the handler installed before runs.
 */
public class ExceptionLogger {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(previous));
    }

    private static class Handler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Handler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                CrashReportData report = new CrashReportData();
                report.put(ReportField.STACK_TRACE, Log.getStackTraceString(throwable));
                report.put(ReportField.THREAD_DETAILS, thread.getName());
                report.put(ReportField.USER_CRASH_DATE, System.currentTimeMillis());
                new CustomACRACrashSend().create(appContext, null).send(appContext, report);
            } catch (Throwable ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
