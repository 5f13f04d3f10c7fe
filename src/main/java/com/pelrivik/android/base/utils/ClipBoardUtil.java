/*
 * Wraps the system ClipboardManager to clear, read and write plain text; each method checks for a
 * missing service and prints clipboard exceptions instead of throwing them.
 */
package com.pelrivik.android.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipBoardUtil {
    /**
     * 清除剪贴板
     */
    public static void clearClipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            try {
                // The current clip is set again first, then replaced by an empty plain-text clip,
                // so a later getClipboardText returns an empty string.
                cm.setPrimaryClip(cm.getPrimaryClip());
                cm.setPrimaryClip(ClipData.newPlainText("", ""));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取剪切板的内容
     */
    public static String getClipboardText(Context context) {
        // Returns the first item's text, or empty when there is no clip or reading fails. An item
        // without text yields an empty string.
        String clipboardText = "";
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null && cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 0) {
                CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
                clipboardText = text != null ? text.toString() : "";
                if (!TextUtils.isEmpty(clipboardText)) {
                    return clipboardText;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clipboardText;
    }

    public static void setClipboardText(Context context,String copyStr){
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(cm != null){
            try {
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("Label", copyStr));

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
