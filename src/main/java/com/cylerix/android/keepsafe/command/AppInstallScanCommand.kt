/*
 * Value object naming one app by package name and app name, with equality and hash built from both
 * fields.
 */
package com.cylerix.android.keepsafe.command

/**
 * 安装App，扫描安全风险
 */
class AppInstallScanCommand(// 包名
    val packageName: String?,
    // 应用名字
    val appName: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is AppInstallScanCommand) {
            return packageName == other.packageName && appName == other.appName
        }
        return false
    }

    override fun hashCode(): Int {
        // Null fields hash as 0, so two commands with both fields null are equal and share a hash.
        var result = packageName?.hashCode() ?: 0
        result = 31 * result + (appName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AppInstallScanCommand(PKG_NAME=$packageName, APP_NAME=$appName)"
    }

}
