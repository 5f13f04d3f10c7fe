/*
 * Holds back a subclass's data fetch until the fragment both has its activity-created view and is
 * visible to the user, then runs it once unless a reset is requested. onActivityCreated and
 * setUserVisibleHint each record their half of that condition and retry prepareFetchData, so
 * whichever arrives last triggers the fetch.
 */
package com.cylerix.android.safebox.ui;

import android.os.Bundle;

import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.pelrivik.android.base.utils.L;

public abstract class BaseMainFragment extends BaseFragment {
    protected boolean viewCreated;
    /**
     * 当前fragment是否可见
     */
    protected boolean userVisible;
    /**
     * 数据已加载标识
     */
    protected boolean dataLoaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        prepareFetchData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean prepareFetchData() {
        return prepareFetchData(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        L.d("fetchData setUserVisibleHint " + isVisibleToUser);
        prepareFetchData();
    }

    @Override
    public boolean prepareFetchData(boolean resetDataLoadedFlag) {
        // The fetch is skipped when either flag is missing, or when data is loaded and no reset
        // was asked for; if visible and created but skipped, the onVisibleWithoutFetch hook runs
        // instead.
        if (!userVisible || !viewCreated || (dataLoaded && !resetDataLoadedFlag)) {
            if (viewCreated && userVisible) {
                onVisibleWithoutFetch();
            }
            return false;
        }
        fetchData();
        // Set only after fetchData returns, so later visibility changes fall into the
        // onVisibleWithoutFetch branch above.
        dataLoaded = true;
        return true;
    }

    @Override
    public abstract void fetchData();

    // 可见但不需要重新加载数据时回调
    protected void onVisibleWithoutFetch() {

    }
}
