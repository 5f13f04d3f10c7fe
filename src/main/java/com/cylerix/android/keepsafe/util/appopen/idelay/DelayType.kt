/*
 * Enumerates three delay kinds, HOUR, DAYS and NONE, as plain constants.
 */
package com.cylerix.android.keepsafe.util.appopen.idelay

enum class DelayType {
    HOUR,
    DAYS,
    NONE
}
