/*
 * Holds a send-enabled flag that is false by default; setSendEnabled returns this, so an instance
 * can be created and configured in one chained expression.
 */
package com.cylerix.android.keepsafe.command;

// 设置通知栏显示
public class SendNoteCommand {
    private boolean sendEnabled = false;

    public boolean isSendEnabled() {
        return sendEnabled;
    }

    public SendNoteCommand setSendEnabled(boolean sendEnabled) {
        this.sendEnabled = sendEnabled;
        return this;
    }
}
