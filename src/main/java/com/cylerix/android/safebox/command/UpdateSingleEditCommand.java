/*
 * Field-less command, recognised solely by its class.
 */
package com.cylerix.android.safebox.command;

public class UpdateSingleEditCommand implements IBaseCommand {
}
