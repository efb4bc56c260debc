package com.melnetec.superclean.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.android.library_common.util_ui.AC_Base;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: sets the layout from getLayoutId(), binds its views, then calls
 * initView() and startScan().
 */
public abstract class BaseActivity extends AC_Base {
    protected Context context;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        initView();
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields.
        unbinder.unbind();
    }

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

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void startScan() {
    }
}
