/*
 * Holds a shared, mutable default background color parsed once at class load.
 */
package app.config;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class UiColors {
    @ColorInt
    public static int defaultBackgroundColor = Color.parseColor("#F6F6F6");
}
