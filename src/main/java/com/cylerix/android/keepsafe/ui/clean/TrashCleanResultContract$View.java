package com.cylerix.android.keepsafe.ui.clean;

import com.pelrivik.android.base.IBaseView;

/**
 * View contract for the clean result screen, with nothing beyond IBaseView.
 */
public interface TrashCleanResultContract$View extends IBaseView<Object> {
}
