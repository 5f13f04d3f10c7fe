package com.cylerix.android.battery.command;

/**
 * Posted each minute of the trickle-charge countdown after the battery reaches 100%.
 */
public class TrickleCommand {
    public int minutes;

    public TrickleCommand(int minutes) {
        this.minutes = minutes;
    }
}
