/*
 * Carries a Wi-Fi state string set at construction and returned by getState.
 */
package com.cylerix.android.keepsafe.command;

public class WifiStateCommand {

    String state;


    public WifiStateCommand(String state){

        this.state = state;
    }

    public String getState() {
        return state;
    }
}
