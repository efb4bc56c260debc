package com.melnetec.superclean.activity.cleandeep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.melnetec.superclean.R;
import com.melnetec.superclean.base.BaseActivity;

/**
 * 深度清理页面: a plain screen with its title.
 */
public class DeepCleanScanActivity extends BaseActivity {

    /**
     * The notification passes true; the screen does not need the flag. A context that is not an
     * Activity starts a new task.
     */
    public static Intent newIntent(Context context, boolean fromNotification) {
        Intent intent = new Intent(context, DeepCleanScanActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_titled;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_deep_clean);
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
