/*
 * Callbacks from the intruder-photo presenter to its screen: the menu and close actions, the
 * loaded photo list, a removed photo, and how a clear turned out.
 */
package com.cylerix.android.keepsafe.ui.snapshot;

import com.cylerix.android.keepsafe.data.model.IntruderPhotoModel;

import java.util.List;

/**
 * What SnapShotPresenter tells the intruder-photo screen.
 */
public interface UnlockViewCallback {

    void onMoreClick();

    void closeActivity();

    void onIntruderPhotosLoaded(List<IntruderPhotoModel> list);

    void onPhotoRemoved(IntruderPhotoModel photoModel);

    void onClearSuccess();

    void onClearFailed();
}
