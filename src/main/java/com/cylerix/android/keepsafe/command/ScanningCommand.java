/*
 * Carries one scan path string, set by the constructor and read back through getScanPath.
 */
package com.cylerix.android.keepsafe.command;

public class ScanningCommand {

    String scanPath;


    public ScanningCommand(String scanPath) {
        this.scanPath = scanPath;
    }

    public String getScanPath() {
        return scanPath;
    }
}
