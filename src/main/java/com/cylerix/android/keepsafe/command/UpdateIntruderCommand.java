/*
 * An IBaseCommand with public fields: enabled is set at construction, while succeeded and
 * photoModel stay false and null until a caller fills them in.
 */
package com.cylerix.android.keepsafe.command;

import com.cylerix.android.keepsafe.data.model.IntruderPhotoModel;
import com.cylerix.android.keepsafe.lock.command.IBaseCommand;

public class UpdateIntruderCommand implements IBaseCommand {

    public boolean enabled;

    public boolean succeeded;

    public IntruderPhotoModel photoModel;

    public UpdateIntruderCommand(boolean enabled) {
        this.enabled = enabled;
    }
}
