package app.crash.report;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import app.config.AppCache2;

/**
 * Writes each uncaught exception to crash.log in the app's log folder, then hands it on to the
 * handler that was installed before.
 */
public class ExceptionLogger {

    public static void init(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(AppCache2.logDir, "crash.log"), true))) {
                out.println(System.currentTimeMillis() + " " + thread.getName());
                throwable.printStackTrace(out);
            } catch (Throwable ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
