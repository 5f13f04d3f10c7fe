package com.cylerix.android.browser.bean

/**
 * One saved bookmark; isCheck marks it for deletion in the bookmark list's edit mode.
 */
data class Bookmark(var title: String?, var url: String?, var icon: String?) {
    var isCheck: Boolean? = false
}
