/*
 * Command without fields, identified purely by its class.
 */
package com.cylerix.android.safebox.command;

public class InterruptSafeCommand implements IBaseCommand {
}
