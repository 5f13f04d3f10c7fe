/*
 * Carries an int lockType, given to the constructor and returned by getLockType.
 */
package com.cylerix.android.keepsafe.lock.command;

/**
 * 重置密码
 */
public class ResetLockCommand {
    int lockType;

    public ResetLockCommand(int lockType) {
        this.lockType = lockType;
    }

    public int getLockType() {
        return lockType;
    }
}
