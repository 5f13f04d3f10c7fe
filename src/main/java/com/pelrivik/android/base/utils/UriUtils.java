package com.pelrivik.android.base.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uri of a local file to hand to another app (camera output, viewers): the app's FileProvider
 * ("<package>.fileprovider"), or a file:// Uri where no provider serves the file.
 */
public class UriUtils {

    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }
}
