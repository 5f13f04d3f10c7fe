package com.cylerix.android.keepsafe.command;

/**
 * Posted when the system language changes. Has no fields; only its type carries meaning to receivers.
 */
public class LocaleChangedCommand {
}
