package com.cylerix.android.keepsafe.lock.command;

/**
 * 基础command
 */
public interface IBaseCommand {


}
