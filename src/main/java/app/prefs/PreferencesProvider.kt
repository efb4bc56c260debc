package app.prefs

import com.common.android.library_common.base.AppContext
import preferences.Preferences
import preferences.SharedPreferencesWrapper

/**
 * Hands out the app's one default Preferences, so every caller sees the same values.
 */
class PreferencesProvider {

    companion object {
        private val prefs: Preferences by lazy {
            SharedPreferencesWrapper(AppContext.getContext(), "app_prefs")
        }

        fun getDefault(): Preferences = prefs
    }
}
