/*
 * Command carrying no data; only its type is meaningful.
 */
package com.cylerix.android.safebox.command;

public class RecycleCompleteCommand implements IBaseCommand {
}
