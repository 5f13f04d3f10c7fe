/*
 * Upload list entry with item type 1, holding an image's file path.
 */
package com.cylerix.android.keepsafe.ui.setting

data class ImageItem(val filePath: String) : UploadItem() {
    override fun getItemType(): Int = 1
}
