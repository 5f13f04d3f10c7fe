package com.cylerix.android.keepsafe.lock.command;

/**
 * 首页刷新
 */
public class RefreshHomeCommand {
}
