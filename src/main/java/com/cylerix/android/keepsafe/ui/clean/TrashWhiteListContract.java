/*
 * Pairs the whitelist screen's view, which receives the trash groups to show, with a presenter
 * type that declares no methods.
 */
package com.cylerix.android.keepsafe.ui.clean;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.pelrivik.android.base.IBaseView;

import java.util.List;

public interface TrashWhiteListContract {
    interface View extends IBaseView<Presenter> {

        void showTrashGroups(List<TrashGroup> groups);

    }

    interface Presenter {
    }
}
