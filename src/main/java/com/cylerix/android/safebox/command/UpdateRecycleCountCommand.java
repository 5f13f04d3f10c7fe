/*
 * Command carrying an int count that is given to its constructor.
 */
package com.cylerix.android.safebox.command;

public class UpdateRecycleCountCommand implements IBaseCommand {
    public int count;

    public UpdateRecycleCountCommand(int count) {
        this.count = count;
    }
}
