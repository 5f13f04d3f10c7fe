/*
 * A marker type with no fields, meaningful only through its class.
 */
package com.cylerix.android.keepsafe.constants;

public class FileObserverCommand {
}
