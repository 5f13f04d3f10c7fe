package com.pelrivik.android.base.common;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.pelrivik.android.base.utils.UriUtils;

import java.io.File;

/**
 * Opens a file in another app chosen by its extension (".pdf", ".mp3"...).
 */
public class FileOpenHelper {

    /** False when no installed app can open files of this kind. */
    public static boolean openFile(Context context, File file, String ext) {
        String suffix = ext.startsWith(".") ? ext.substring(1) : ext;
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UriUtils.getUriForFile(context, file), mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
