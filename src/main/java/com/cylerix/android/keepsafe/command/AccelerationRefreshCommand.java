/*
 * A marker type with no fields, so only its type carries meaning.
 */
package com.cylerix.android.keepsafe.command;

public class AccelerationRefreshCommand {
}
