package com.melnetec.superclean.activity.cleandeep;

import android.content.Context;
import android.content.Intent;

import com.melnetec.superclean.R;
import com.melnetec.superclean.base.TitledActivity;

/**
 * 深度清理页面: a plain screen with its title.
 */
public class DeepCleanScanActivity extends TitledActivity {

    /**
     * The notification passes true; the screen does not need the flag.
     */
    public static Intent newIntent(Context context, boolean fromNotification) {
        return intentFor(context, DeepCleanScanActivity.class);
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_deep_clean;
    }
}
