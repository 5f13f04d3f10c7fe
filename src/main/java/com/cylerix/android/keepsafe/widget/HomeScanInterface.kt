/*
 * Declares HomeScanInterface, an empty interface with no members to implement.
 */
package com.cylerix.android.keepsafe.widget

interface HomeScanInterface
