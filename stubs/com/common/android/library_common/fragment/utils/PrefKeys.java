// Stand-in for the maker's common library (not served by any registry): preference keys.
package com.common.android.library_common.fragment.utils;

/** Preference keys. */
public class PrefKeys {

    /** True until the app has been used once. */
    public static final String KEY_FIRST_USE = "key_first_use";
}
