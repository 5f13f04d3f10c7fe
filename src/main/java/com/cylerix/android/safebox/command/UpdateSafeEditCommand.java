/*
 * Marker command without data; only its type matters.
 */
package com.cylerix.android.safebox.command;

public class UpdateSafeEditCommand implements IBaseCommand {
}
