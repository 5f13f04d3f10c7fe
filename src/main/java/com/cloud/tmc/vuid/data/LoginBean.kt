/*
 * Holds three nullable strings, vuidToken, vuid and suid, none with a default.
 */
package com.cloud.tmc.vuid.data

data class LoginBean(val vuidToken: String?, val vuid: String?, val suid: String?)
