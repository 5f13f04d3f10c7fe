/*
 * An empty class carrying no data; only its type distinguishes it.
 */
package com.cylerix.android.keepsafe.data

class CloseALLAccelerateDetail
