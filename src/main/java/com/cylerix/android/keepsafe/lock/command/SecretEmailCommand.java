/*
 * Declares no members, so it conveys meaning through its type alone.
 */
package com.cylerix.android.keepsafe.lock.command;

public class SecretEmailCommand {
}
