package com.cylerix.android.keepsafe.command;

/**
 * 结束界面标记
 */
public class OverFinishCommand {
}
