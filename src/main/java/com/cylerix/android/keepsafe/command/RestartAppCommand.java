/*
 * Marker type with no state; receivers act on its class alone.
 */
package com.cylerix.android.keepsafe.command;

public class RestartAppCommand {
}
