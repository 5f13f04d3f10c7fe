/*
 * Carries a list position, 0 by default and replaced by the constructor argument, read with
 * getPosition.
 */
package com.cylerix.android.keepsafe.command;

public class ShowListADCommand {

    int position = 0;

    public ShowListADCommand(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

}
