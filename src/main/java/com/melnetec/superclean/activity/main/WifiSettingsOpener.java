package com.melnetec.superclean.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system Wi-Fi settings; the result comes back to the activity's onActivityResult.
 */
public class WifiSettingsOpener {

    public static void open(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), requestCode);
    }
}
