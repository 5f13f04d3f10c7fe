package com.cylerix.android.keepsafe.lock.command;

/**
 * 回到APP锁界面
 */
public class ToAppLockCommand {
}
