package com.syvitia.android.ad.iron;

import com.ironsource.mediationsdk.IronSource;

/** ironSource's registration state: its units are used only once the SDK is initialised. */
public class RegisterAdContainer {
    public static boolean isInitialized() {
        return IronSource.isInitialized();
    }
}
