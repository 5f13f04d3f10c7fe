/*
 * An empty IBaseCommand implementation, so the type alone is the message.
 */
package com.cylerix.android.keepsafe.command;

import com.cylerix.android.keepsafe.lock.command.IBaseCommand;

public class ChangeSendMailBoxSwitchCommand implements IBaseCommand {

}
