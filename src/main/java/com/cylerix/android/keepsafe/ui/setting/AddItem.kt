/*
 * Upload list entry with item type 0, separate from image entries.
 */
package com.cylerix.android.keepsafe.ui.setting

class AddItem : UploadItem() {

    override fun getItemType(): Int = 0
}
