package com.cylerix.android.keepsafe.command

/**
 * 打开应用广告
 */
class AppOpenAdShowCommand() {
}
