/*
 * Has no state of its own, so only its type distinguishes it.
 */
package com.cylerix.android.keepsafe.lock.command;

public class MobileAdsCommand {
}
