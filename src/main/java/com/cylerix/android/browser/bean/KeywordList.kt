package com.cylerix.android.browser.bean

/**
 * Search history keywords, newest first, stored as one object under the key "keyword".
 */
class KeywordList(var list: ArrayList<String>?) : java.io.Serializable
