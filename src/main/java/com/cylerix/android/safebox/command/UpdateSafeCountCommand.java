/*
 * Command with a public int count that defaults to 0 unless set.
 */
package com.cylerix.android.safebox.command;

public class UpdateSafeCountCommand implements IBaseCommand {
    public int count;
}
