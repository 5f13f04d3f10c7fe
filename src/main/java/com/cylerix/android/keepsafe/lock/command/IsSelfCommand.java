/*
 * Declares no fields or methods; an instance means something only through its class.
 */
package com.cylerix.android.keepsafe.lock.command;

public class IsSelfCommand {
}
