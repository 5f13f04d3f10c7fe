/*
 * Carries a function name string, given to the constructor and returned unchanged by getFunction.
 */
package com.cylerix.android.keepsafe.command;

public class TabFunctionJumpCommand {


    String function;

    public TabFunctionJumpCommand(String function) {
        this.function = function;
    }

    public String getFunction() {
        return function;
    }
}
