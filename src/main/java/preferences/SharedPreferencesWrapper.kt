/*
 * Backs the settings contract with one named Android SharedPreferences file opened in private
 * mode. Each getter reads straight from that file, and each write opens its own editor and saves
 * with apply.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesWrapper(context: Context, name: String) : Preferences {

    private val prefs: SharedPreferences

    init {
        // MODE_PRIVATE limits access to this app, or to apps sharing its user ID.
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    override fun getLong(key: String , defValue : Long): Long {
        return prefs.getLong(key, defValue)
    }

    override fun getBoolean(key: String, defValue: Boolean) : Boolean {
        return prefs.getBoolean(key, defValue)
    }

    override fun putInt(key: String, value: Int) {
        // apply updates memory at once and writes to disk in the background, so separate puts each
        // get their own editor and are not batched.
        prefs.edit().putInt(key, value).apply()
    }


    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun getInt(key: String, defValue: Int):Int {
        return prefs.getInt(key, defValue)
    }

    override fun getString(key:String, defValue: String):String{
        // The platform return type is nullable, so fall back to defValue to keep the result
        // non-null.
        return prefs.getString(key,defValue)?:defValue
    }

    override fun edit(key: String): Preferences {
        throw UnsupportedOperationException()
    }

    override fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
