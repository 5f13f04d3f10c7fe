// Stand-in for the HiSavana ad SDK (outside ad service): nothing is downloaded or cached.
package com.cloud.hisavana.sdk.resource;

import java.io.File;

/** Stand-in for the HiSavana ad SDK's creative download cache: no network here, so nothing is downloaded. */
public class ResourceCache {
    public static class ResourceReader {
        /** The cached file of url, or null when it is not cached. */
        public static File read(String url, boolean offline) {
            return null;
        }
    }
}
