/*
 * Pairs a view and a presenter for a grouped list of TrashGroup entries holding TrashChild items.
 * The presenter takes a start call, per-child and per-group check changes and a delete request.
 * The view gets sizes, a float progress and an empty state back.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.pelrivik.android.base.IBaseView;

import java.util.List;

public class LargeFileCleanContract {
    interface View extends IBaseView<Presenter> {
        void showSize(long size, boolean delete);

        void showCleanedSize(long freed, long total);

        void showTotalSize(long totalSize);

        void setProgress(float progress);

        void showEmpty();

        BaseActivity getActivity();
    }

    interface Presenter {
        void start();

        void onChildChecked(int position, int groupIndex, boolean isChecked, TrashGroup trashGroup, TrashChild trashChild);

        void onGroupChecked(int position, boolean isChecked, TrashGroup trashGroup);

        void deleteSelected();

        List<TrashGroup> getSelectedGroups();

        boolean isAllSelected();
    }
}
