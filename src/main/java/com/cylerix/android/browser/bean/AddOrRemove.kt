package com.cylerix.android.browser.bean

/**
 * Outcome of toggling a bookmark: whether it was an add (else a remove) and whether it worked.
 */
class AddOrRemove(val isAdd: Boolean?, val isSuccess: Boolean?)
