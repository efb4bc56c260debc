/*
 * Holds values in a plain HashMap; get casts unchecked, so a wrong type fails only where the
 * caller uses it.
 */
package store

class MemoryStore : Store {

    private val map = HashMap<String, Any?>()

    override fun put(key: String, value: Any?) {
        map[key] = value
    }

    override fun <T> get(key: String): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    override fun remove(key: String): Any? {
        return map.remove(key)
    }
}
