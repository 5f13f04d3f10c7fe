package com.cylerix.android.keepsafe.lock.command;

/**
 * 蓝牙开关失败
 */
public class BluetoothDisableFailCommand {
}
