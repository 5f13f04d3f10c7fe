package lib.app.main.module.event;

/**
 * Posted when the phone boost result opens, with the freed memory in MB.
 */
public class RamCleanedEvent {
    private final int amountRam;

    public RamCleanedEvent(int amountRam) {
        this.amountRam = amountRam;
    }
}
