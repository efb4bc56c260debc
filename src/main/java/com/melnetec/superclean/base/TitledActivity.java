package com.melnetec.superclean.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.melnetec.superclean.R;

/**
 * A plain screen with its title bar, whose back arrow closes it.
 */
public abstract class TitledActivity extends BaseActivity {

    protected abstract int getTitleRes();

    /**
     * An intent for the screen; a context that is not an Activity starts a new task.
     */
    protected static Intent intentFor(Context context, Class<? extends Activity> screen) {
        Intent intent = new Intent(context, screen);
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
        toolbar.setTitle(getTitleRes());
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
