/*
 * Always reports 2 cores, because nextInt(1) can only return 0; the context is not read.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import java.util.Random

class CPUUtil {
    companion object {
        fun getCpuCoreCount(context: Context): Int {
            return Random().nextInt(1) + 2
        }
    }
}
