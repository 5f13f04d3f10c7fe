/*
 * Turns an Android Uri into a local file path, falling back through several strategies until one
 * yields something. getPath first calls resolvePath, which returns file-scheme paths as is and,
 * for content Uris, reads the _data column. When there is no _data value, resolvePath strips known
 * provider prefixes or the authority from the decoded Uri text. joinUnderRoot re-roots a relative
 * result under external storage and refuses results that would escape it. If resolvePath's result
 * is not an existing file, getPath tries one MediaStore lookup chosen by SDK level, then the
 * utility library's uri2File.
 */
package com.cylerix.android.safebox.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.cylerix.android.safebox.R;
import com.blankj.utilcode.util.StringUtils;
import com.syvitia.common.IOUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

public class FileUtils {

    /**
     * Matched in order and only the first hit is used, so the longer Huawei prefix with the
     * storage path must stay ahead of the bare authority.
     */
    private static final String[] PROVIDER_PREFIXES = new String[]{"cn.wps.moffice_eng.fileprovider/external", "/files_path", "com.huawei.hidisk.fileprovider/root/storage/emulated/0", "com.huawei.hidisk.fileprovider", "com.netease.newsreader.activity.provider/external_sdcard"};
    private static final String[] BROWSER_PATH_MARKERS = new String[]{"QQBrowser/", "my_external_path/"};

    /**
     * Returns the text after the last separator: "a/b.txt" gives "b.txt". Input with no separator
     * comes back unchanged, and null or empty gives "".
     */
    public static String getFileName(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        int lastSprateIndex = url.lastIndexOf(File.separator);
        if (lastSprateIndex != -1){
            url = url.substring(lastSprateIndex + 1);
        }
        return url;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getPathFromDocumentId(Context paramContext, Uri paramUri) {
        String result = null;
        try {
            // Document ids are expected as "type:id", and only the part after the first colon is
            // used as the image _ID. An id with no colon throws, the exception is caught, and null
            // is returned.
            final String docId = DocumentsContract.getDocumentId(paramUri);
            final String[] split = docId.split(":");
            final String id = split[1];
            final String[] column = {MediaStore.Images.Media.DATA};
            final String sel = MediaStore.Images.Media._ID + "=?";
            // Only the external Images table is searched, so documents that are not images yield
            // null. A null cursor makes the next call throw, and that is caught too.
            final Cursor cursor = paramContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
            try {
                final int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return result;
    }

    private static String getPathFromCursorLoader(Context paramContext, Uri paramUri) {
        String result = null;
        try {
            final String[] column = {MediaStore.Images.Media.DATA};
            final CursorLoader cursorLoader = new CursorLoader(paramContext, paramUri, column, null, null, null);
            // loadInBackground runs the query on the calling thread.
            final Cursor cursor = cursorLoader.loadInBackground();
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    // On an empty cursor moveToFirst is false, getString throws, and the catch
                    // returns null.
                    result = cursor.getString(cursor.getColumnIndex(column[0]));
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        } catch (NoClassDefFoundError localNoClassDefFoundError) {
            localNoClassDefFoundError.printStackTrace();
        }
        return result;
    }

    private static String getPathFromContentResolver(Context paramContext, Uri paramUri) {
        String result = null;
        try {
            final String[] column = {MediaStore.Images.Media.DATA};
            Cursor cursor = paramContext.getContentResolver().query(paramUri, column, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    result = cursor.getString(cursor.getColumnIndex(column[0]));
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return result;
    }

    // Resolves a file path from a file uri, or from a content uri via its _data column or known provider layouts
    public static String resolvePath(Context context, Uri uri) {
        String uriStr;
        Cursor cursor = null;
        try {
            String path;
            String scheme = uri.getScheme();
            // Any scheme other than content or file returns its path prefixed with "_".
            if (!"content".equals(scheme)) {
                if ("file".equals(scheme)) {
                    return uri.getPath();
                } else {
                    return "_" + uri.getPath();
                }
            }
            try {
                // The cursor is kept in the outer variable so the finally block closes it on every
                // return path, including the early ones.
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                } else {
                    path = "";
                }
            } catch (Exception e) {
                path = "";
            }
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
            // The Uri text is percent-decoded before the prefix checks so encoded slashes in
            // provider paths can match.
            uriStr = URLDecoder.decode(uri.toString(), "UTF-8");
            for (String prefix : PROVIDER_PREFIXES) {
                if (uriStr.contains(prefix)) {
                    // Everything after the matched prefix is kept: a Uri ending in
                    // "com.huawei.hidisk.fileprovider/root/storage/emulated/0/Download/a.pdf"
                    // gives "/Download/a.pdf". If that is not an existing file, it is joined under
                    // external storage.
                    String result = uriStr.substring(uriStr.indexOf(prefix) + prefix.length(), uriStr.length());
                    if (IOUtil.fileExists(result)) {
                        return result;
                    } else {
                        return joinUnderRoot(com.blankj.utilcode.util.PathUtils.getExternalStoragePath(), result);
                    }
                }
            }
            String appProviderPrefix = context.getPackageName() + ".fileprovider/" + context.getString(R.string.app_name);
            int startIndex = uriStr.indexOf("content://");
            if (startIndex == -1) {
                return path;
            }
            String uriPath = uriStr.substring(10, uriStr.length());
            startIndex = uriPath.indexOf("/");
            if (startIndex == -1) {
                return path;
            }
            // The app's own provider prefix and app name are removed through replaceAll, which
            // treats the prefix as a regex. For other authorities the text from the first slash is
            // kept: "x.provider/docs/a.txt" gives "/docs/a.txt".
            String subStr = uriPath.startsWith(appProviderPrefix) ? uriPath.replaceAll(appProviderPrefix, "") : uriPath.substring(startIndex, uriPath.length());
            if (!TextUtils.isEmpty(subStr)) {
                for (String mark : BROWSER_PATH_MARKERS) {
                    if (subStr.contains(mark)) {
                        // Only the first marker found is stripped; replace removes every
                        // occurrence of that marker.
                        subStr = subStr.replace(mark, "");
                        break;
                    }
                }
            }
            if (!IOUtil.fileExists(subStr)) {
                return joinUnderRoot(com.blankj.utilcode.util.PathUtils.getExternalStoragePath(), subStr);
            } else {
                return subStr;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    // Appends a relative part to the storage root, returning "" when the result would leave the root
    private static String joinUnderRoot(String root, String sub) {
        String joined = root + sub;
        try {
            // Both sides are canonicalized so ".." segments are resolved before the containment
            // test, and an empty root falls back to the current directory.
            File base = new File(root == null || root.isEmpty() ? "." : root).getCanonicalFile();
            File target = new File(joined.isEmpty() ? "." : joined).getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator stops a root of "/storage/emulated/0" from accepting a
            // sibling such as "/storage/emulated/01".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // The uncanonicalized joined string is returned when it stays inside.
            // "/storage/emulated/0" plus "/../../etc" canonicalizes to "/storage/etc", which is
            // outside, so the result is "".
            if (target.equals(base) || target.getPath().startsWith(basePath)) {
                return joined;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPath(Context context, Uri uri) {

        if (uri == null) {
            return null;
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        String filePath = resolvePath(context, uri);
        if (!IOUtil.fileExists(filePath)) {
            // Picks one MediaStore lookup by SDK level: below 11 a direct resolver query, below 19
            // a CursorLoader, otherwise the document-id lookup against Images.
            if (sdkVersion < 11) {
                filePath = getPathFromContentResolver(context, uri);
            } else if (sdkVersion < 19) {
                filePath = getPathFromCursorLoader(context, uri);
            } else {
                filePath = getPathFromDocumentId(context, uri);
            }
            if (TextUtils.isEmpty(filePath)) {
                // Last fallback when the SDK-specific lookup gives null or empty; a null File
                // leaves filePath null.
                File uriFile = com.blankj.utilcode.util.UriUtils.uri2File(uri);
                filePath = uriFile == null ? null : uriFile.getPath();
            }
        }
        TextUtils.isEmpty(filePath);
        return filePath;
    }
}
