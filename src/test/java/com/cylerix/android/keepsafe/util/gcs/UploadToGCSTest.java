/*
 * Uploads a file from the cache to a local StubServer set through UploadToGCS.init, then waits for
 * the listener result and the stub's record of a confirmed upload. It checks that the reported URL
 * is the stub URL plus "/gcs/" and the confirmed path, that the path keeps ".jpg", and that the
 * stored bytes match the file. The second test makes one init call and then two uploads in a row.
 * It waits for each upload to be confirmed before sending the next.
 */
package com.cylerix.android.keepsafe.util.gcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cylerix.android.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Cloud upload: token, PUT of the file to the target the token names, then the success report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadToGCSTest {

    @Test
    public void fileIsUploadedAndConfirmed() throws Exception {
        // Each test starts its own stub and stops it in finally, so a failed assertion does not
        // leave the server running.
        StubServer stub = StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            File file = new File(app.getCacheDir(), "report.jpg");
            byte[] data = "picture bytes".getBytes("UTF-8");
            Files.write(file.toPath(), data);
            // A one-element array lets the anonymous listener hand its result back.
            String[] result = new String[1];
            UploadToGCS.getInstance().init(app, stub.url());
            UploadToGCS.getInstance().upload(file.getPath(), "secret", new UploadToGCS.UploadFileListener() {
                public void onStarted(String uploadId) {}
                public void onProgress(String uploadId, long bytesSent, long totalBytes) {}
                public void onSuccess(String uploadId, String url) { result[0] = url; }
                public void onError(String uploadId, String desc) { result[0] = "error: " + desc; }
            });
            // Polls for up to 100 × 50 ms = 5 s until both the listener result and the stub's
            // confirmation are in. Each round idles the main looper so callbacks posted there run.
            // If time runs out, get(0) below throws.
            for (int i = 0; i < 100 && (result[0] == null || stub.confirmedUploads.isEmpty()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String path = stub.confirmedUploads.get(0);
            // On error the result holds "error: " and the description, so this comparison shows
            // it.
            assertEquals(stub.url() + "/gcs/" + path, result[0]);
            assertTrue(path.endsWith(".jpg"));
            // uploads maps each stored path to the body that was PUT.
            assertArrayEquals(data, stub.uploads.get(path));
        } finally {
            stub.stop();
        }
    }

    /** A second file sent while the first file's token is still valid is uploaded too. */
    @Test
    public void secondFileIsUploadedWhileTheTokenIsValid() throws Exception {
        StubServer stub = StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            UploadToGCS.getInstance().init(app, stub.url());
            String[] result = new String[2];
            for (int n = 0; n < 2; n++) {
                // Each round writes its own file with different content.
                File file = new File(app.getCacheDir(), "report" + n + ".jpg");
                Files.write(file.toPath(), ("picture " + n).getBytes("UTF-8"));
                // A final copy of n for the anonymous listener to capture.
                int index = n;
                UploadToGCS.getInstance().upload(file.getPath(), "secret", new UploadToGCS.UploadFileListener() {
                    public void onStarted(String uploadId) {}
                    public void onProgress(String uploadId, long bytesSent, long totalBytes) {}
                    public void onSuccess(String uploadId, String url) { result[index] = url; }
                    public void onError(String uploadId, String desc) { result[index] = "error: " + desc; }
                });
                // Waits for n + 1 confirmations, so the second file is only sent after the first
                // is done.
                for (int i = 0; i < 100 && (result[n] == null || stub.confirmedUploads.size() <= n); i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            // The message is the second result, so a failure shows the listener's error text.
            assertEquals(result[1], 2, stub.confirmedUploads.size());
            assertEquals(stub.url() + "/gcs/" + stub.confirmedUploads.get(1), result[1]);
        } finally {
            stub.stop();
        }
    }
}
