package com.cylerix.android.keepsafe.ui.appmanage

import com.cylerix.android.keepsafe.data.model.AppInfo
import com.pelrivik.android.base.IBaseView

class AppManageContract {
    interface View : IBaseView<Any> {
        /**
         * The list is nullable, so implementations must handle a null list.
         */
        fun showAppList(list: List<AppInfo>?, sum: Long, updateData: Boolean, callListener: Boolean)
        /**
         * 卸载应用跳转
         */
        fun showAppInfo(appInfo: AppInfo?, ocd: Long)

        /** One app's size arrived (after the list was shown); totalSize is the new sum. */
        fun updateAppSize(info: AppInfo, totalSize: Long)

    }

    interface Presenter
}
