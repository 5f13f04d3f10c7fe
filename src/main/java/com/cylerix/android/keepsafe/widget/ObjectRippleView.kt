package com.cylerix.android.keepsafe.widget

/** The ripple rings under the name the scan and speed-up screens use. */
typealias ObjectRippleView = ImgRippleView
