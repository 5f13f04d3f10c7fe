package com.cylerix.android.keepsafe.command;

/**
 * Posted when the user confirms the QR scanner's camera-permission dialog.
 */
public class PermissionConfirmCommand {
}
