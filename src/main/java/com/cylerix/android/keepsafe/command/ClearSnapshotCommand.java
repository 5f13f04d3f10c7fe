package com.cylerix.android.keepsafe.command;

import com.cylerix.android.keepsafe.data.model.IntruderPhotoModel;
import com.cylerix.android.keepsafe.lock.command.IBaseCommand;

/**
 * Asks the intruder list to delete photos: all of them when clearAll is set, else intruderModel.
 */
public class ClearSnapshotCommand implements IBaseCommand {

    public boolean clearAll;

    public IntruderPhotoModel intruderModel;

    public ClearSnapshotCommand(boolean clearAll) {
        this.clearAll = clearAll;
    }
}
