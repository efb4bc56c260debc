package com.melnetec.superclean.activity.wifi;

import android.content.Context;
import android.content.Intent;

import com.melnetec.superclean.R;
import com.melnetec.superclean.base.TitledActivity;

/**
 * WiFi检测页面: a plain screen with its title.
 */
public class WifiDetectionActivity extends TitledActivity {

    /**
     * The notification passes true; the screen does not need the flag.
     */
    public static Intent newIntent(Context context, boolean fromNotification) {
        return intentFor(context, WifiDetectionActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_wifi_detection;
    }
}
