/*
 * Carries an int source value set at construction and read back by getSource.
 */
package com.cylerix.android.keepsafe.command;

public class SnapShotOpenCommand {
    int source;

    public SnapShotOpenCommand(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
