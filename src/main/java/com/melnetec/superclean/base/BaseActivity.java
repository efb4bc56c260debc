package com.melnetec.superclean.base;

import android.content.Context;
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

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void startScan() {
    }
}
