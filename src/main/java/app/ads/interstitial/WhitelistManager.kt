/*
 * Holds two fixed package lists, filled once in the companion init, and answers membership checks
 * against them. isWhitelisted also accepts any package whose name starts with
 * "com.google.android.", even when it is not in the list. The getters return the live lists, so
 * any change a caller makes to them affects later checks.
 */
package app.ads.interstitial

class WhitelistManager {

    companion object {
        @JvmField
        val whitelistPackages = ArrayList<String>()

        @JvmField
        val testPackages = ArrayList<String>()

        init {
            whitelistPackages.add("com.whatsapp")
            whitelistPackages.add("com.facebook.orca")
            whitelistPackages.add("com.zhiliaoapp.musically")
            whitelistPackages.add("com.facebook.lite")
            whitelistPackages.add("com.instagram.android")
            whitelistPackages.add("com.facebook.katana")
            whitelistPackages.add("com.google.android.youtube")
            whitelistPackages.add("us.zoom.videomeetings")
            whitelistPackages.add("com.lenovo.anyshare.gps")
            whitelistPackages.add("com.android.chrome")
            whitelistPackages.add("com.twitter.android")
            whitelistPackages.add("com.netflix.mediaclient")
            whitelistPackages.add("nic.goi.aarogyasetu")
            whitelistPackages.add("com.snapchat.android")
            whitelistPackages.add("com.facebook.mlite")
            whitelistPackages.add("com.whatsapp.w4b")
            whitelistPackages.add("com.mxtech.videoplayer.ad")
            whitelistPackages.add("com.spotify.music")
            whitelistPackages.add("org.telegram.messenger")
            whitelistPackages.add("com.android.vending")
            whitelistPackages.add("com.google.android.gsf.login")
            testPackages.add("com.android.linx.test")
        }

        /**
         * Matching is case-sensitive; for example, "com.google.android.gm" passes by prefix, but
         * "com.google.android" without the trailing dot does not.
         */
        fun isWhitelisted(pkgName: String): Boolean {
            return getWhitelistPackages().contains(pkgName) || pkgName.startsWith("com.google.android.")
        }

        fun getWhitelistPackages(): ArrayList<String> {
            return whitelistPackages
        }

        /**
         * Only exact names in testPackages match; no prefix rule applies here.
         */
        fun isTestPackage(pkgName: String) : Boolean{
            return getTestPackages().contains(pkgName)
        }

        fun getTestPackages(): ArrayList<String> {
            return testPackages
        }
    }
}
