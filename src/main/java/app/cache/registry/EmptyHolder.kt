/*
 * Singleton whose single method has an empty body and does nothing when called.
 */
package app.cache.registry

object EmptyHolder {
    // 空实现
    fun clearNothing(){
    }
}
