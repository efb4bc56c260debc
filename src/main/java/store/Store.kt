/*
 * Declares a key-value store for values of any type, including null.
 */
package store

interface Store {
    fun remove(key: String): Any?
    fun put(key: String, value: Any?)
    fun <T> get(key: String): T?
}
