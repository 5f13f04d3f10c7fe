/*
 * Command with no fields; its type alone is the message.
 */
package com.cylerix.android.safebox.command;

public class InterruptCommand implements IBaseCommand {
}
