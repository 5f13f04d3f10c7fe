/*
 * View for the lock guide, which receives the installed app list from LockGuidePersenter.loadApps.
 */
package com.cylerix.android.keepsafe.lock.ui.guide;

import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.pelrivik.android.base.IBaseView;

import java.util.List;

public interface LockGuideView extends IBaseView<Object> {
    /**
     * 将数据显示到界面
     */
    void showApps(List<LocalApp> apps);
}
