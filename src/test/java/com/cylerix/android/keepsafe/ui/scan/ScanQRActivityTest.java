/*
 * Generates a QR picture for a URL, serves its path through a fake media provider, and drives the
 * scan screen's album pick so the decoded URL is sent to a local stub server, whose verdict
 * appears on the result page. A second scan of plain text goes straight to the result page, and
 * both scans land in the history store, which the history screen then trims with delete and
 * clears. The stub server stands in for the check only inside the try block and is always stopped
 * in finally.
 */
package com.cylerix.android.keepsafe.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.data.local.helper.ScanHistoryDaoHelper;
import com.cylerix.android.keepsecure.R;
import com.cylerix.android.stubserver.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.storage.KeyValueStore;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A QR picture picked from the album is decoded, its URL checked by the server, the verdict shown and kept in history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQRActivityTest {
    /**
     * Path of the generated picture, read by the Gallery provider; it is static because
     * Robolectric creates the provider itself.
     */
    static String picked;

    /** The gallery: answers the picked picture's file path. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its uri or selection, returns one row whose DATA column holds the
         * picked path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedQrUrlIsCheckedShownAndKeptInHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.pelrivik.android.base.BaseApp.getInstance().init(app);
        KeyValueStore.initMmkv(app);
        KeyValueStore.getInstance().setContext(app);
        com.pelrivik.android.base.utils.SPHelper.mmkvDisabled = true;
        com.pelrivik.android.base.utils.SPHelper.getInstance().init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picked = qrPicture(app, "https://phishing.example/login");
        Robolectric.buildContentProvider(Gallery.class).create("media");
        // Emptying history first makes the final count exactly the two scans of this test.
        new ScanHistoryDaoHelper().deleteAll();

        StubServer stub = StubServer.start();
        TestSetup.useStub(stub);
        try {
            ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
            scan.findViewById(R.id.vg_album).performClick();
            Intent pick = shadowOf(scan).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Answers the pick as a gallery app would, with a content uri that the Gallery
            // provider resolves to the picture's path.
            shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

            Intent result = null;
            // The decode and the check finish later, so this polls up to 100 times at 100 ms,
            // about 10 s, for the next activity the scan screen starts.
            for (int i = 0; i < 100 && result == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                result = shadowOf(scan).getNextStartedActivity();
            }
            assertNotNull(result);
            assertEquals("https://phishing.example/login", result.getStringExtra("result"));
            ScanQRResultActivity page = Robolectric.buildActivity(ScanQRResultActivity.class, result).setup().get();
            assertEquals(app.getString(R.string.scanqrcode_txt_11), ((TextView) page.findViewById(R.id.txv_result)).getText().toString());
        } finally {
            stub.stop();
        }

        // Plain text skips the check and is shown as it is.
        ScanQRActivity scan = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        // handleScanResult is called directly with a decoded string, skipping the camera and the
        // album.
        scan.handleScanResult("just some text");
        Intent text = shadowOf(scan).getNextStartedActivity();
        ScanQRResultActivity page = Robolectric.buildActivity(ScanQRResultActivity.class, text).setup().get();
        assertEquals("just some text", ((TextView) page.findViewById(R.id.txv_content)).getText().toString());
        // One record comes from the URL scan and one from the text scan.
        assertEquals(2, new ScanHistoryDaoHelper().getAll().size());

        ScanQRHistoryActivity history = Robolectric.buildActivity(ScanQRHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView rows = history.findViewById(R.id.rv);
        // A double tap on the first record's delete removes that record alone.
        android.view.View delete = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delBtn);
        delete.performClick();
        delete.performClick();
        assertEquals(1, new ScanHistoryDaoHelper().getAll().size());
        ((ScanQRHistoryActivity.ScanHistoryAdapter) rows.getAdapter()).clearHistory();
        assertTrue(new ScanHistoryDaoHelper().getAll().isEmpty());
        assertEquals(android.view.View.VISIBLE, history.findViewById(R.id.emptyView).getVisibility());
    }

    private static String qrPicture(Application app, String text) throws Exception {
        // encode returns a 300 by 300 matrix, the same size as the bitmap, so each pixel maps to
        // one cell.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set cells become opaque black and unset ones opaque white, giving the decoder
                // full contrast.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pattern is saved exactly; the quality value 100 has no
            // effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The absolute path is what the Gallery provider hands back in its DATA column.
        return file.getAbsolutePath();
    }
}
