package com.cylerix.android.keepsafe.command;

/**
 * 清理完成插屏广告关闭
 */

public class CleanForwardAdCloseCommand {
}
