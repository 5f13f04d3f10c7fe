/*
 * A marker contract: the clean-result view adds nothing to IBaseView.
 */
package com.cylerix.android.keepsafe.ui.clean;

import com.pelrivik.android.base.IBaseView;

public interface TrashCleanResultContract {
    interface View extends IBaseView<Object> {
    }
}
