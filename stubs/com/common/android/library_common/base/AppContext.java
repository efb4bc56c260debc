// Stand-in for the maker's common library (not served by any registry): the app-wide Context holder.
package com.common.android.library_common.base;

import android.content.Context;

/** Holds the application Context, set once by the Application. */
public class AppContext {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
