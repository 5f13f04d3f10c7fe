package com.cylerix.android.keepsafe.lock.command;

/**
 * wifi开关失败
 */
public class WifiDisableFailCommand {
}
