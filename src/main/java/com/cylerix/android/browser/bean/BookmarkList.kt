package com.cylerix.android.browser.bean

/**
 * All bookmarks, newest first, stored as one object under the key "bookmark".
 */
class BookmarkList(var list: ArrayList<Bookmark>?) : java.io.Serializable
