/*
 * Returns true only when a package name begins with one of four fixed prefixes. The test is a raw
 * prefix match, so "com.example.androidx.app" also passes.
 */
package com.cylerix.android.keepsafe.util

object CheckOutAppsUtils {
    fun isTrustedPackage(packageName: String): Boolean {
        if (packageName.startsWith("com.example.android")) {
            return true
        } else if (packageName.startsWith("com.sample.android")) {
            return true
        } else if (packageName.startsWith("com.demo.android")) {
            return true
        } else if (packageName.startsWith("com.test.android")) {
            return true
        }
        return false
    }
}
