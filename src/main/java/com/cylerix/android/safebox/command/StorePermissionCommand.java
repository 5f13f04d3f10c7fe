/*
 * Empty command; receivers match it by type only.
 */
package com.cylerix.android.safebox.command;

public class StorePermissionCommand implements IBaseCommand {
}
