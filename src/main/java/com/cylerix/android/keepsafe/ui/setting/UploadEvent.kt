/*
 * An empty class with no state, told apart only by its type.
 */
package com.cylerix.android.keepsafe.ui.setting

class UploadEvent
