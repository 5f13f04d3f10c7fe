/*
 * Carries one public, mutable notifyTime, which stays 0 until a sender assigns it.
 */
package com.cylerix.android.keepsafe.lock.command;

public class CancelVipNotificationCommand {

    public  long  notifyTime;
}
