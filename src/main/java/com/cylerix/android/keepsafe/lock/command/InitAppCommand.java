/*
 * IBaseCommand that holds one int type, set by the constructor and read through getType.
 */
package com.cylerix.android.keepsafe.lock.command;

public class InitAppCommand implements IBaseCommand {
    private int type;
    public InitAppCommand(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
