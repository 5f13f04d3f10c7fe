/*
 * Holds an error code and an error message, both defaulting to empty strings.
 */
package com.cloud.tmc.vuid.data

data class GatwayBean(val error_code: String = "", val error_message: String? = "")
