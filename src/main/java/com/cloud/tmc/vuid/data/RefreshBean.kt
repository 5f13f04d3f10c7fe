/*
 * Holds one nullable newVuidToken string, which has no default value.
 */
package com.cloud.tmc.vuid.data

data class RefreshBean(val newVuidToken: String?)
