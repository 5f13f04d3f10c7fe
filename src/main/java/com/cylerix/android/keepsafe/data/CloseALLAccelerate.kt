/*
 * An empty class with no fields; only its type distinguishes it.
 */
package com.cylerix.android.keepsafe.data

class CloseALLAccelerate
