package com.cylerix.android.keepsafe.ui.simple

/** The task whose result HandleOverActivity shows (passed as the "type" extra). */
enum class OverType {
    Clean, Power, CPU, Security, AccelerateClean, AccelerateBest
}
