// Stand-in for the maker's common library (not served by any registry): shared keys and ad slot ids.
package com.common.android.library_common.fragment.utils;

/** Preference keys, a preference file name and splash ad slot ids. */
public class Constants {

    // Keys in the "sugarBean" preferences.
    public static final String LAST_UPDATE_TIME = "last_update_time";
    public static final String TODAY_COUNT = "today_count";
    public static final String TODAY_CLEAN_SIZE = "today_clean_size";
    public static final String TODAY_BOOST_SIZE = "today_boost_size";
    public static final String TODAY_COOL_SIZE = "today_cool_size";

    /** Preferences file holding the app registration answer. */
    public static final String REGISTER_PREFS_NAME = "register_info";
    public static final String REGISTER_DATA_KEY = "register_data";

    // Splash ad slots: a primary and a backup for each case.
    public static final String AD_SPLASH_NEW_USER = "splash_new_user";
    public static final String AD_SPLASH_NEW_USER_BACKUP = "splash_new_user_backup";
    public static final String AD_SPLASH_FROM_HOME = "splash_from_home";
    public static final String AD_SPLASH_FROM_HOME_BACKUP = "splash_from_home_backup";
    public static final String AD_SPLASH_NORMAL = "splash_normal";
    public static final String AD_SPLASH_NORMAL_BACKUP = "splash_normal_backup";
}
