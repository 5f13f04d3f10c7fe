/*
 * Pairs a fragment view with its presenter. The view exposes its activity, shows a total size,
 * shows trash groups either in full or at a group and child index, and refreshes itself. Presenter
 * declares nothing.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import androidx.fragment.app.FragmentActivity;
import com.pelrivik.android.base.IBaseFragmentView;

import java.util.List;

public class ApkManageContract {

  interface View extends IBaseFragmentView<Object> {
    FragmentActivity getActivity();

    void showTotalSize(long fileTotalSize);

    void showGroups(List<TrashGroup> fileGroupList);

    void showGroupsAt(List<TrashGroup> fileGroupList, int groupIndex, int childIndex);

    void refreshView();
  }

  interface Presenter {
  }
}
