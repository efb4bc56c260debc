package preferences

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesWrapper(context: Context, name: String) : Preferences {

    private val prefs: SharedPreferences

    init {
        // MODE_PRIVATE keeps the file readable only by this app.
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    override fun getLong(key: String , defVal : Long): Long {
        return prefs.getLong(key, defVal)
    }

    override fun getBoolean(key: String, defVal: Boolean) : Boolean {
        return prefs.getBoolean(key, defVal)
    }

    override fun putInt(key: String, value: Int) {
        // apply() updates memory at once and writes to disk asynchronously.
        prefs.edit().putInt(key, value).apply()
    }


    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun getInt(key: String, defNum: Int):Int {
        return prefs.getInt(key, defNum)
    }

    override fun getString(key:String, defNum: String):String{
        // The platform return type is nullable, so fall back to defNum to keep the result
        // non-null.
        return prefs.getString(key,defNum)?:defNum
    }

    override fun edit(key: String): Preferences {
        // This wrapper does not support edit; every call throws.
        throw UnsupportedOperationException()
    }

    override fun putLong(k: String, number: Long) {
        prefs.edit().putLong(k, number).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
