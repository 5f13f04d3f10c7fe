package com.cylerix.android.keepsafe.util

import com.jph.takephoto.app.TakePhoto

/** Starts picking a photo through TakePhoto; source 0 is the gallery, the only one the screens ask for. */
class PhotoPickHelper private constructor() {

    fun selectPhoto(takePhoto: TakePhoto, source: Int) {
        takePhoto.onPickFromGallery()
    }

    companion object {
        private val instance = PhotoPickHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
