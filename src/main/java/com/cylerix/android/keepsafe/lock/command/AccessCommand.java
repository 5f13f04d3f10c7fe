/*
 * Empty IBaseCommand implementation; it has no state, so only its type carries meaning.
 */
package com.cylerix.android.keepsafe.lock.command;

public class AccessCommand  implements IBaseCommand {
}
