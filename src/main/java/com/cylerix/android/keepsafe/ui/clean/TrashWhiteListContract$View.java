package com.cylerix.android.keepsafe.ui.clean;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.pelrivik.android.base.IBaseView;

import java.util.List;

/**
 * The view receives the whitelist groups built by the presenter.
 */
public interface TrashWhiteListContract$View extends IBaseView<TrashWhiteListContract$Presenter> {

    void showTrashGroups(List<TrashGroup> groups);

}
