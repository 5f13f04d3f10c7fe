package com.cylerix.android.keepsafe.config;

import app.config.AppCache2;

/**
 * The shared process-wide state of AppCache2, under the name some screens use; not the ad SDK's
 * GlobalConfig.
 */
public class GlobalConfig extends AppCache2 {
}
