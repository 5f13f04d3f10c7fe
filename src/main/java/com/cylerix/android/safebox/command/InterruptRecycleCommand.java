/*
 * Field-less command; receivers act on its type alone.
 */
package com.cylerix.android.safebox.command;

public class InterruptRecycleCommand implements IBaseCommand {
}
