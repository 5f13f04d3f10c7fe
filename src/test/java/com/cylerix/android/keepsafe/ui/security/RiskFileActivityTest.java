package com.cylerix.android.keepsafe.ui.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import app.scan.monitor.DownloadMonitor;
import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.notification.ui.AppVirusNoticeDialog;
import com.cylerix.android.keepsafe.service.RiskFile;
import com.cylerix.android.keepsecure.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download monitor's risk-file list: empty ("all clear") view, and a threat found in Download/ reached from its notice. */
@RunWith(RobolectricTestRunner.class)
public class RiskFileActivityTest {
    @Test
    public void emptyListShowsEmptyView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiskFileActivity.class)
                .putExtra(RiskFileActivity.EXTRA_KEY_FROM, 1)
                .putExtra(RiskFileActivity.EXTRA_KEY_LIST, new ArrayList<RiskFile>());
        RiskFileActivity activity = Robolectric.buildActivity(RiskFileActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.getEmptyLayout().getVisibility());
    }

    /** A disguised executable landing in Download/ is scanned; its notice opens the risk-file list, which shows it. */
    @Test
    public void downloadedThreatIsListedFromItsNotice() throws Exception {
        Application app = TestSetup.held(); // the notice starts on the held context, which an earlier test may have left
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        DownloadMonitor.INSTANCE.stopMonitoring(); // an earlier start in this JVM may not have seen the folder
        DownloadMonitor.INSTANCE.startMonitoring();
        try {
            Files.write(new File(download, "invoice.pdf.exe").toPath(), new byte[]{1});
            Intent notice = null;
            for (int i = 0; i < 8 && (notice == null || !AppVirusNoticeDialog.class.getName().equals(notice.getComponent().getClassName())); i++) {
                notice = TestSetup.nextStarted(app, 40);
            }
            assertEquals(AppVirusNoticeDialog.class.getName(), notice.getComponent().getClassName());
            AppVirusNoticeDialog dialog = Robolectric.buildActivity(AppVirusNoticeDialog.class, notice).setup().get();
            dialog.findViewById(R.id.notice_button).performClick();
            Intent list = shadowOf(dialog).getNextStartedActivity();
            assertEquals(RiskFileActivity.class.getName(), list.getComponent().getClassName());
            RiskFileActivity risks = Robolectric.buildActivity(RiskFileActivity.class, list).setup().get();
            assertEquals("invoice.pdf.exe", risks.getAdapter().getData().get(0).getRiskFile().getName());
        } finally {
            DownloadMonitor.INSTANCE.stopMonitoring();
        }
    }

    /** A file received over Bluetooth lands in Bluetooth/, which is watched too. */
    @Test
    public void threatReceivedOverBluetoothIsNoticed() throws Exception {
        Application app = TestSetup.held();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File bluetooth = new File(Environment.getExternalStorageDirectory(), "Bluetooth");
        bluetooth.mkdirs();
        DownloadMonitor.INSTANCE.stopMonitoring();
        DownloadMonitor.INSTANCE.startMonitoring();
        try {
            Files.write(new File(bluetooth, "photo.jpg.exe").toPath(), new byte[]{1});
            Intent notice = null;
            for (int i = 0; i < 8 && (notice == null || !AppVirusNoticeDialog.class.getName().equals(notice.getComponent().getClassName())); i++) {
                notice = TestSetup.nextStarted(app, 40);
            }
            assertEquals(AppVirusNoticeDialog.class.getName(), notice.getComponent().getClassName());
        } finally {
            DownloadMonitor.INSTANCE.stopMonitoring();
            DownloadMonitor.INSTANCE.drainRiskFiles(); // its notice was not opened: leave no entry for the next test
        }
    }
}
