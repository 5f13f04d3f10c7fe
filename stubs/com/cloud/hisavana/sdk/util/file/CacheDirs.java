// Stand-in for the HiSavana ad SDK (outside ad service): its cache folder is the app's cache dir.
package com.cloud.hisavana.sdk.util.file;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Stand-in for the HiSavana ad SDK's cache folders: the app's cache dir, files read as UTF-8. */
public class CacheDirs {
    public static String getCacheRoot(Context context) {
        return new File(context.getCacheDir(), "hisavana").getPath();
    }

    /** The file's text, or "" when there is none. */
    public static String readToString(File file) {
        try {
            return file == null ? "" : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
