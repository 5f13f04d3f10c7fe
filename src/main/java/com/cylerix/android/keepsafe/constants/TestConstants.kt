/*
 * Holds one debug switch, set to false, shared through the companion.
 */
package com.cylerix.android.keepsafe.constants

class TestConstants {
    companion object {
        val debugMode = false
    }
}
