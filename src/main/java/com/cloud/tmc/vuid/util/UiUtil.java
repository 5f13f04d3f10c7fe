package com.cloud.tmc.vuid.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

/** Colour and sharing helpers of the VUID pages. */
public class UiUtil {

    /** Light when the colour's perceived brightness is above the middle. */
    public static boolean isLightColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 128;
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static boolean isDarkColor(int color) {
        return !isLightColor(color);
    }

    /** Opens a scheme URL (deep link or web) in whichever app handles it. */
    public static void openSchemaUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
