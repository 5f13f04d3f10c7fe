/*
 * Points the activity at a temporary ARP table file and checks the device count and the rows built
 * from it. The first test opens a row's dialog, saves a nickname, destroys the activity and opens
 * a fresh one, so the nickname shown there can only come from the key-value store. The second test
 * rewrites the file while the activity runs and polls until the periodic re-read raises the count.
 * The row helper measures and lays out the list, because view holders exist only for laid-out
 * positions.
 */
package com.cylerix.android.keepsafe.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsecure.R;

import app.storage.KeyValueStore;
import app.ui.dialog.WifiDeviceInfoDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Devices come from the ARP table; a nickname given in the device dialog is stored and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiShareInfoActivityTest {

    /**
     * Runs before each test so the base app singleton holds this test's application.
     */
    @Before
    public void initApp() {
        com.pelrivik.android.base.BaseApp.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the holder at an adapter position after a layout. The 4000 px height leaves room for
     * several rows, because findViewHolderForAdapterPosition returns null for positions that are
     * not laid out.
     */
    private static RecyclerView.ViewHolder row(WifiShareInfoActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rvWifiShareInfo);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsArpDevicesAndKeepsANickname() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyValueStore.initMmkv(app);
        KeyValueStore.getInstance().setContext(app);
        File arp = File.createTempFile("arp", ".txt");
        // Two well-formed entries follow the header, and the last line has no columns.
        Files.write(arp.toPath(), ("IP address       HW type     Flags       HW address            Mask     Device\n"
                + "192.168.1.20     0x1         0x2         aa:bb:cc:dd:ee:01     *        wlan0\n"
                + "192.168.1.21     0x1         0x2         aa:bb:cc:dd:ee:02     *        wlan0\n"
                + "broken line\n").getBytes(StandardCharsets.UTF_8));
        // The table path is set before the activity is built, so its first read already uses this
        // file.
        WifiShareInfoActivity.Companion.setArpTablePath(arp.getPath());

        ActivityController<WifiShareInfoActivity> first = Robolectric.buildActivity(WifiShareInfoActivity.class).setup();
        WifiShareInfoActivity activity = first.get();
        String description = ((TextView) activity.findViewById(R.id.tvDescription)).getText().toString();
        // Two valid ARP lines give "3" here, and the single line in the second test gives "2". The
        // count is therefore one more than the parsed devices, and the broken line adds nothing.
        assertEquals(app.getString(R.string.text_device_num, "3"), description);
        // Adapter position 3 is the row for the first ARP entry, 192.168.1.20.
        RecyclerView.ViewHolder device = row(activity, 3);
        assertEquals("192.168.1.20", ((TextView) device.itemView.findViewById(R.id.tvIp)).getText().toString());

        device.itemView.findViewById(R.id.ll_wifi_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is used because the device dialog is expected to be the only fragment.
        WifiDeviceInfoDialog dialog = (WifiDeviceInfoDialog) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("aa:bb:cc:dd:ee:01", ((TextView) dialog.getView().findViewById(R.id.tvMac)).getText().toString());
        ((EditText) dialog.getView().findViewById(R.id.etDeviceNickname)).setText("Kitchen TV");
        dialog.getView().findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The nickname is stored inside the single "WIFI_SHARE_INFO" string, so a substring check
        // is enough.
        assertTrue(KeyValueStore.getInstance().getString("WIFI_SHARE_INFO", "").contains("Kitchen TV"));
        // The first activity is torn down before the second is built, so the second has to read
        // the nickname from storage.
        first.pause().stop().destroy();

        WifiShareInfoActivity again = Robolectric.buildActivity(WifiShareInfoActivity.class).setup().get();
        assertEquals("Kitchen TV", ((TextView) row(again, 3).itemView.findViewById(R.id.tvDevice)).getText().toString());
    }

    @Test
    public void timedRefreshUpdatesTheDeviceCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyValueStore.initMmkv(app);
        KeyValueStore.getInstance().setContext(app);
        File arp = File.createTempFile("arp", ".txt");
        String table = "IP address       HW type     Flags       HW address            Mask     Device\n"
                + "192.168.1.20     0x1         0x2         aa:bb:cc:dd:ee:01     *        wlan0\n";
        Files.write(arp.toPath(), table.getBytes(StandardCharsets.UTF_8));
        WifiShareInfoActivity.Companion.setArpTablePath(arp.getPath());
        ActivityController<WifiShareInfoActivity> controller = Robolectric.buildActivity(WifiShareInfoActivity.class).setup();
        TextView description = controller.get().findViewById(R.id.tvDescription);
        // One ARP device gives "2", by the same plus-one rule as the first test.
        assertEquals(app.getString(R.string.text_device_num, "2"), description.getText().toString());

        Files.write(arp.toPath(), (table + "192.168.1.21     0x1         0x2         aa:bb:cc:dd:ee:02     *        wlan0\n")
                .getBytes(StandardCharsets.UTF_8));
        // The list is read again every 5 s.
        String three = app.getString(R.string.text_device_num, "3");
        // Up to 150 rounds of 100 ms is about 15 s, well over the 5 s refresh period. Idling each
        // round lets the refreshed count reach the view.
        for (int i = 0; i < 150 && !three.equals(description.getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The activity is destroyed before the assert, so its refresh timer stops even when the
        // assert fails.
        controller.pause().stop().destroy();
        assertEquals(three, description.getText().toString());
    }
}
