/*
 * Gives the Wi-Fi shadow a connection to "HomeNet" and starts the stub server before the speed
 * screen opens. The test first checks that the SSID is shown. It then polls the key-value store
 * until a non-zero speed appears under the SSID as key, and checks the speed and unit views. The
 * stub is stopped in finally whether or not the test passes.
 */
package com.cylerix.android.keepsafe.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;
import com.cylerix.android.stubserver.StubServer;

import app.storage.KeyValueStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/** The connected network from the Wi-Fi shadow is shown and its speed measured against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiSpeedActivityTest {

    @Before
    public void initApp() {
        // Runs before each test so the base app singleton holds this test's application.
        com.pelrivik.android.base.BaseApp.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void speedTestMeasuresTheConnectedNetworkAndStoresItsSpeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyValueStore.initMmkv(app);
        KeyValueStore.getInstance().setContext(app);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // No configuration is added for this id; only the connection info carries it.
        shadowOf(info).setNetworkId(3);
        shadowOf(wm).setConnectionInfo(info);

        StubServer stub = StubServer.start();
        try {
            WifiSpeedActivity activity = Robolectric.buildActivity(WifiSpeedActivity.class).setup().get();
            assertEquals("HomeNet", ((TextView) activity.findViewById(R.id.tv_ssid)).getText().toString());
            long speed = 0;
            // Up to 100 rounds of 100 ms, about 10 s. Each round idles the main looper and reads
            // the stored speed, stopping at the first non-zero value.
            for (int i = 0; i < 100 && speed == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                speed = KeyValueStore.getInstance().getLong("HomeNet", 0L);
            }
            assertTrue(speed > 0);
            // "- -" is the placeholder text, so a different value shows that a measured speed was
            // drawn.
            assertNotEquals("- -", ((TextView) activity.findViewById(R.id.tv_speed)).getText().toString());
            // The unit text must read as a rate, ending in "/s".
            assertTrue(((TextView) activity.findViewById(R.id.tv_speed_postfix)).getText().toString().endsWith("/s"));
        } finally {
            stub.stop();
        }
    }
}
