/*
 * Wraps a response: an integer code defaulting to -1, an optional payload and a message.
 */
package com.cloud.tmc.vuid.data

data class BaseBean<T>(var code: Int = -1, val data: T? = null, val message: String? = "") {

    override fun toString(): String {
        return "BaseBean(code=$code, data=$data, message='$message')"
    }
}
