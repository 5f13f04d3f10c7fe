/*
 * Sealed base for upload list entries, each giving an adapter item type.
 */
package com.cylerix.android.keepsafe.ui.setting

import com.chad.library.adapter.base.entity.MultiItemEntity

sealed class UploadItem : MultiItemEntity
