/*
 * Connects the Wi-Fi shadow to a saved "GuardNet" configuration and opens the safeguard screen,
 * which reads as unprotected at first. Tapping protect must store the SSID under "safe_wifi_name",
 * set RESULT_OK and finish the screen. The earlier stored value is read before the test runs and
 * written back in finally.
 */
package com.cylerix.android.keepsafe.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import app.storage.KeyValueStore;

/** "Wi-Fi protection is off" is mended by turning protection on for the connected network. */
@RunWith(RobolectricTestRunner.class)
public class WifiSafeguardActivityTest {

    @Test
    public void turningProtectionOnSavesTheNetworkAsSafe() {
        Application app = RuntimeEnvironment.getApplication();
        // The prior value is kept here so the finally block can restore it and the change does not
        // leak into other tests.
        String before = KeyValueStore.getInstance().getString("safe_wifi_name", "");
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        // Configuration SSIDs are written inside double quotes, while the WifiInfo SSID below is
        // set bare.
        config.SSID = "\"GuardNet\"";
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("GuardNet");
        // The id that addNetwork returns links the connection info to the saved configuration.
        shadowOf(info).setNetworkId(wm.addNetwork(config));
        shadowOf(wm).setConnectionInfo(info);
        try {
            WifiSafeguardActivity screen = Robolectric.buildActivity(WifiSafeguardActivity.class).setup().get();
            assertEquals(app.getString(R.string.Safety_WiFiProtecteunopen),
                    ((TextView) screen.findViewById(R.id.tv_state)).getText().toString());
            screen.findViewById(R.id.btn_protect).performClick();
            // The stored name is the bare SSID, with no quotes.
            assertEquals("GuardNet", KeyValueStore.getInstance().getString("safe_wifi_name", ""));
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertTrue(screen.isFinishing());
        } finally {
            KeyValueStore.getInstance().putString("safe_wifi_name", before);
        }
    }
}
