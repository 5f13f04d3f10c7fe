/*
 * Value holder filled through its Builder and read by TemplateView.setStyles; its fields are
 * package-private, so only the template package reads them. Each builder call writes straight into
 * one shared instance, so build returns that same object every time, and builder calls made after
 * build still change it.
 */
package com.syvitia.android.ad.view.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * Colours of a native ad template: backgrounds of the template and its text rows, and text
 * colours (0 keeps the template's own).
 */
public class NativeTemplateStyle {
    /**
     * A null drawable leaves the matching background as the template already has it.
     */
    ColorDrawable mainBackgroundColor;
    ColorDrawable primaryTextBackgroundColor;
    ColorDrawable secondaryTextBackgroundColor;
    ColorDrawable tertiaryTextBackgroundColor;
    /**
     * Colour ints default to 0, and setStyles treats 0 as unset, so fully transparent black
     * (0x00000000) cannot be chosen as a text colour.
     */
    int primaryTextTypefaceColor;
    int secondaryTextTypefaceColor;
    int tertiaryTextTypefaceColor;

    public static class Builder {
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable color) {
            styles.mainBackgroundColor = color;
            return this;
        }

        public Builder withPrimaryTextBackgroundColor(ColorDrawable color) {
            styles.primaryTextBackgroundColor = color;
            return this;
        }

        public Builder withSecondaryTextBackgroundColor(ColorDrawable color) {
            styles.secondaryTextBackgroundColor = color;
            return this;
        }

        public Builder withTertiaryTextBackgroundColor(ColorDrawable color) {
            styles.tertiaryTextBackgroundColor = color;
            return this;
        }

        public Builder withPrimaryTextTypefaceColor(int color) {
            styles.primaryTextTypefaceColor = color;
            return this;
        }

        public Builder withSecondaryTextTypefaceColor(int color) {
            styles.secondaryTextTypefaceColor = color;
            return this;
        }

        public Builder withTertiaryTextTypefaceColor(int color) {
            styles.tertiaryTextTypefaceColor = color;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
