package com.cloud.hisavana.sdk.util.file;

/** Stand-in for the HiSavana ad SDK's cache file naming: a URL's hash as a folder name. */
public class UrlHashing {
    public static String hash(String url) {
        return url == null ? "0" : Integer.toHexString(url.hashCode());
    }
}
