/*
 * Command carrying two public flags, selected and fromRecycle, both given to its constructor.
 */
package com.cylerix.android.safebox.command;

public class RecycleSelectCommand implements IBaseCommand {

    public boolean selected;
    public boolean fromRecycle;

    public RecycleSelectCommand(boolean selected, boolean fromRecycle) {
        this.selected = selected;
        this.fromRecycle = fromRecycle;
    }
}
