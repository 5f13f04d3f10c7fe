/*
 * Empty marker interface, giving the command classes one common type.
 */
package com.cylerix.android.safebox.command;

public interface IBaseCommand {

}
