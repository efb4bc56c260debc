/*
 * Declares a key-value settings contract: typed getters return the caller's default when a key is
 * absent, typed setters store values, and keys can be removed one at a time or all together.
 */
package preferences

import androidx.annotation.CheckResult

interface Preferences {

    companion object{
        const val DOUBLE_UNDERSCORE = "__"
        const val PIPE = "|"
        const val UNDERSCORE = "_"
        const val ONE = 1
        const val ZERO = 0
    }

    /**
     * CheckResult makes lint warn when a caller ignores the returned value.
     */
    @CheckResult
    fun getInt(key: String, defValue: Int): Int


    @CheckResult
    fun getString(key: String, defValue: String): String


    fun remove(key: String): Unit

    fun putLong(key: String, value: Long): Unit


    @CheckResult
    fun getBoolean(key: String, defValue: Boolean): Boolean


    @CheckResult
    fun getLong(key: String, defValue: Long): Long


    @CheckResult
    fun edit(key: String): Preferences


    fun putInt(key: String, value: Int): Unit

    fun putString(key: String, value: String): Unit

    fun clear(): Unit
}
