package lib.app.module.feature.command;

/**
 * Posted on the RxBus when the junk selection changes; carries the new selected size in bytes.
 */
public class SelectChangeCommand {
    private final boolean changed;
    private final long size;

    public SelectChangeCommand(boolean changed, long size) {
        this.changed = changed;
        this.size = size;
    }

    public boolean isChanged() {
        return changed;
    }

    public long getSize() {
        return size;
    }
}
