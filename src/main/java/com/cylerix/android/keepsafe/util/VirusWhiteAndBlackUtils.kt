/*
 * Holds two fixed package-name lists, filled once when the companion is first used, and answers
 * membership checks against them.
 */
package com.cylerix.android.keepsafe.util

public class VirusWhiteAndBlackUtils {
    companion object {
        /**
         * 白名单数据
         */
        public val popularAppPackages = ArrayList<String>()

        /**
         * 测试用数据
         */
        public val testAppPackages = ArrayList<String>()

        init {
            popularAppPackages.add("com.whatsapp")
            popularAppPackages.add("com.facebook.orca")
            popularAppPackages.add("com.zhiliaoapp.musically")
            popularAppPackages.add("com.facebook.lite")
            popularAppPackages.add("com.instagram.android")
            popularAppPackages.add("com.facebook.katana")
            popularAppPackages.add("com.google.android.youtube")
            popularAppPackages.add("us.zoom.videomeetings")
            popularAppPackages.add("com.lenovo.anyshare.gps")
            popularAppPackages.add("com.android.chrome")
            popularAppPackages.add("com.twitter.android")
            popularAppPackages.add("com.netflix.mediaclient")
            popularAppPackages.add("nic.goi.aarogyasetu")
            popularAppPackages.add("com.snapchat.android")
            popularAppPackages.add("com.facebook.mlite")
            popularAppPackages.add("com.whatsapp.w4b")
            popularAppPackages.add("com.mxtech.videoplayer.ad")
            popularAppPackages.add("com.spotify.music")
            popularAppPackages.add("org.telegram.messenger")
            popularAppPackages.add("com.android.vending")
            popularAppPackages.add("com.google.android.gsf.login")
            testAppPackages.add("com.android.linx.test")
        }

        public fun isWhitelistedPackage(pkgName: String): Boolean {
            // Matches exact names from popularAppPackages, or any name starting with
            // com.google.android. even if unlisted. For example com.google.android.gm passes by
            // prefix alone.
            return popularAppPackages.contains(pkgName) || pkgName.startsWith("com.google.android.")
        }

        public fun isTestPackage(pkgName: String): Boolean {
            // Uses an exact match only; no prefix rule applies here.
            return testAppPackages.contains(pkgName)
        }
    }
}
