/*
 * Holds no data, so only its class tells receivers what it means.
 */
package com.cylerix.android.keepsafe.lock.command;

public class ShortcutToOpenCommand {
}
