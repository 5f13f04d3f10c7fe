package com.cylerix.android.keepsafe.lock.command;

/**
 * 设置密码成功
 */
public class SetLockSuccessCommand {
}
