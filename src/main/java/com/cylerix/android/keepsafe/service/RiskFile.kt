/*
 * Bundles a file's path, name, risk flag, virus label and type into a Parcelable generated by
 * @Parcelize.
 */
package com.cylerix.android.keepsafe.service

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RiskFile(
    val risk: Boolean,
    val path: String,
    val name: String,
    val virus: String,
    val fileType: Int = 0
): Parcelable
