/*
 * Rates the connected network by the key management of its saved configuration. The open helper
 * builds a single-scheme configuration, connects the shadow to it, launches the status screen and
 * returns the texts in the SSID, encryption and verdict views. The tests cover an open network, a
 * WPA-PSK network and the case with no connection at all. The third test clicks the Wi-Fi tile
 * with location turned off and the permission denied, and expects the permission tip dialog.
 */
package com.cylerix.android.keepsafe.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/** The connected network is rated by the encryption of its saved configuration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiStatusActivityTest {

    @Before
    public void initApp() {
        com.pelrivik.android.base.BaseApp.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the view texts in the order SSID, encryption, verdict, and callers index them 0 to
     * 2.
     */
    private static String[] open(String ssid, int keyMgmt) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // allowedKeyManagement is a BitSet, so setting one bit makes this the only scheme in the
        // configuration.
        config.allowedKeyManagement.set(keyMgmt);
        // The returned id is what links the connection info to this configuration.
        int id = wm.addNetwork(config);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(id);
        shadowOf(wm).setConnectionInfo(info);
        WifiStatusActivity activity = Robolectric.buildActivity(WifiStatusActivity.class).setup().get();
        return new String[]{((TextView) activity.findViewById(R.id.tv_ssid)).getText().toString(),
                ((TextView) activity.findViewById(R.id.tv_encryption)).getText().toString(),
                ((TextView) activity.findViewById(R.id.tv_verdict)).getText().toString()};
    }

    @Test
    public void openNetworkIsUnsafeAndWpaIsSafe() {
        Application app = RuntimeEnvironment.getApplication();
        String[] cafe = open("CafeOpen", WifiConfiguration.KeyMgmt.NONE);
        assertEquals("CafeOpen", cafe[0]);
        assertEquals(app.getString(R.string.WiFiSafety_noencryption), cafe[1]);
        assertEquals(app.getString(R.string.Safety_WiFINopassword), cafe[2]);

        // A second call replaces the connection info with "HomeNet"; the "CafeOpen" configuration
        // stays added but is no longer connected.
        String[] home = open("HomeNet", WifiConfiguration.KeyMgmt.WPA_PSK);
        assertEquals(app.getString(R.string.WiFiSafety_wpa), home[1]);
        assertEquals(app.getString(R.string.Safety_Safety), home[2]);
    }

    @Test
    public void withoutConnectionItSaysNotConnected() {
        // No connection info is set in this test, so the screen finds no network.
        WifiStatusActivity activity = Robolectric.buildActivity(WifiStatusActivity.class).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Safety_WiFiProtecteunlink),
                ((TextView) activity.findViewById(R.id.tv_verdict)).getText().toString());
    }

    /** The Features tile with location off and no location permission asks through the tip dialog. */
    @Test
    public void featuresTileWithoutLocationShowsTheTipDialog() {
        Application application = RuntimeEnvironment.getApplication();
        app.base.AppContextHolder.getInstance().init(application);
        // The flag is set before setContext, as in the other store setups.
        app.storage.KeyValueStore.mmkvFailed = true;
        app.storage.KeyValueStore.getInstance().setContext(application);
        android.location.LocationManager lm = (android.location.LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // Turning location off and denying fine location together are the conditions under which
        // the tip is expected.
        shadowOf(lm).setLocationEnabled(false);
        shadowOf(application).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        com.cylerix.android.keepsafe.ui.TestActivity host = Robolectric.buildActivity(com.cylerix.android.keepsafe.ui.TestActivity.class).setup().get();
        com.cylerix.android.keepsafe.ui.home.FunctionFragment tab = new com.cylerix.android.keepsafe.ui.home.FunctionFragment();
        // commitNow attaches the fragment at once, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.getView().findViewById(R.id.ll_wifi).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean shown = false;
        for (androidx.fragment.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
            // The OR-assign keeps the result true once any fragment is the tip dialog.
            shown |= f instanceof app.ui.dialog.WifiPermissionTipDialog;
        }
        // The host is finished before the assert, so it is closed even when the assert fails.
        host.finish();
        assertTrue(shown);
    }
}
