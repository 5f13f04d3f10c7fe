/*
 * Reports whether a package name starts with one of four fixed prefixes. Any other name, including
 * an empty one, gives false.
 */
package app.ads.interstitial

object PackageFilter {
    fun isAllowedPackage(packageName: String): Boolean {
        return when {
            packageName.startsWith("com.vendorone.android") -> true
            packageName.startsWith("com.vendortwo.android") -> true
            packageName.startsWith("com.vendorthree.android") -> true
            packageName.startsWith("com.vendorfour.android") -> true
            else -> false
        }
    }
}
