/*
 * Carries charge gain, duration text and end time between screens as Parcelable.
 */
package com.cylerix.android.battery.ui

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChargeReportInfo(
    val totalChargeValue: Int,
    val chargeTime: String,
    val chargeEndTime: Long
) : Parcelable
