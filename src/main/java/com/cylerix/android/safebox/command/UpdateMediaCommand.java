/*
 * Command with no fields; the class itself conveys it.
 */
package com.cylerix.android.safebox.command;

public class UpdateMediaCommand implements IBaseCommand {
}
