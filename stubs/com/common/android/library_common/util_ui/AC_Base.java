// Stand-in for the maker's common library (not served by any registry): the base activity.
package com.common.android.library_common.util_ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Base activity: exposes itself as {@code activity} and a tag for its requests. */
public class AC_Base extends AppCompatActivity {

    protected Activity activity;
    /** Owner tag handed to the request helpers; may stay null. */
    protected Object requestOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }
}
