/*
 * Callback a list of AppInfo items uses to report item taps and deletions by position.
 */
package com.cylerix.android.keepclean.adapter

import com.pelrivik.android.base.model.AppInfo

interface GameListItemListener {
    /**
     * 移除
     */
    fun onItemDelete(position: Int, item: AppInfo?)
    fun onItemClick(position: Int, item: AppInfo?)
}
