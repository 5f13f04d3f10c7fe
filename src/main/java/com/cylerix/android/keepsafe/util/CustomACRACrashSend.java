/*
 * Gives ACRA a report sender that keeps the latest crash report as JSON in one file under the
 * app's files directory, plus helpers to find and read that file again. ACRA calls create to get a
 * CustomReportSender. Its send drops Google Play services "Results have already been set" traces,
 * flags a "Bad notification" RemoteServiceException in MMKV storage, overwrites temp/log.txt with
 * the report and reports a CrashEvent. getCrashLogPath gives the one path that the writer uses and
 * that callers pass to getCrashLog.
 */
package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.statistics.event.CrashEvent;
import com.syvitia.common.IOUtil;
import com.pelrivik.android.base.utils.SPHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.acra.ReportField;
import org.acra.config.CoreConfiguration;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class CustomACRACrashSend implements ReportSenderFactory {

    @Override
    public ReportSender create(Context context, CoreConfiguration config) {
        return new CustomReportSender();
    }

    /**
     * Reads the file once into a buffer sized by available() and decodes it as UTF-8. Returns null
     * for an empty name, a missing file or an IOException.
     */
    public static String getCrashLog(String fileName) {
        if (TextUtils.isEmpty(fileName)) return null;
        File crashFile = new File(fileName);
        if (!crashFile.exists()) return null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(crashFile);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(fin);
        }
        return null;
    }

    /**
     * Gives <filesDir>/temp/log.txt. The temp directory step runs on every call, for readers as
     * well as the writer.
     */
    public static String getCrashLogPath(Context context) {
        String tempDir = context.getFilesDir() + "/temp";
        IOUtil.makeDirs(tempDir);
        return tempDir + "/log.txt";
    }

    @Override
    public boolean enabled(@NonNull CoreConfiguration config) {
        return ReportSenderFactory.super.enabled(config);
    }

    /**
     * True only when the trace names the com.google.android.gms package and also has the "Results
     * have already been set" text. An empty or null trace is never filtered.
     */
    private static boolean isGMSException(String trace) {
        if (TextUtils.isEmpty(trace)) return false;
        if (trace.contains("com.google.android.gms") && trace.contains("Results have already been set")) {
            return true;
        }
        return false;
    }

    class CustomReportSender implements ReportSender {

        @Override
        public void send(Context context, CrashReportData crashReportData) {
            String trace = crashReportData.getString(ReportField.STACK_TRACE);
            // A filtered crash returns before anything is written, so the previous log file stays
            // as it was.
            if (isGMSException(trace)) return;
            try {
                // toJSON may throw. The catch below then drops the whole report, so neither the
                // file nor the event is written.
                String report = crashReportData.toJSON();

                // The match runs over the whole JSON text, not just the stack trace field.
                if (report.contains("RemoteServiceException: Bad notification")) {
                    SPHelper.getInstance().putBooleanMmkv("has_remote_service_crash", true);
                }
                // writeLogToFile replaces the file, so each crash leaves only its own report,
                // which starts with this newline.
                writeLogToFile(context, "\n" + report);
                UpEventUtil.reportEvent(new CrashEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Empty input returns early and leaves the old file. Otherwise an existing file is deleted
         * and recreated, and the stream is opened without append, so the new bytes replace the old
         * content.
         */
        private void writeLogToFile(Context context, String log) {
            if (TextUtils.isEmpty(log)) return;
            String logPath = getCrashLogPath(context);
            File f = new File(logPath);
            FileOutputStream out = null;
            try {
                if (f.exists()) {
                    f.delete();
                    f.createNewFile();
                }
                out = new FileOutputStream(f);
                byte[] data = log.getBytes();
                out.write(data);
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(out);
            }
        }
    }
}
