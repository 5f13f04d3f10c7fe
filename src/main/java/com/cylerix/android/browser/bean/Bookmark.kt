package com.cylerix.android.browser.bean

/**
 * One saved bookmark; isCheck marks it for deletion in the bookmark list's edit mode.
 */
data class Bookmark(var title: String?, var url: String?, var icon: String?) : java.io.Serializable {
    var isCheck: Boolean? = false
}
