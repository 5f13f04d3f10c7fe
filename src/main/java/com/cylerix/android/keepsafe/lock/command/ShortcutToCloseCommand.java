/*
 * IBaseCommand with no fields or methods; only its type carries meaning.
 */
package com.cylerix.android.keepsafe.lock.command;

public class ShortcutToCloseCommand  implements  IBaseCommand{
}
