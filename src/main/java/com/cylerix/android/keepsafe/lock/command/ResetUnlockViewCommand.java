/*
 * Has no fields or methods, so an instance means something only through its type.
 */
package com.cylerix.android.keepsafe.lock.command;

public class ResetUnlockViewCommand {
}
