/*
 * IBaseCommand with one public, mutable enabled flag, which stays false until a sender sets it.
 */
package com.cylerix.android.keepsafe.lock.command;

public class InitShortcutCommand implements IBaseCommand {
    public boolean enabled;
}
