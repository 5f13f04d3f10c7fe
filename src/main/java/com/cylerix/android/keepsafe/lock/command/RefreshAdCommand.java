package com.cylerix.android.keepsafe.lock.command;

/**
 * 广告刷新
 */
public class RefreshAdCommand {
}
