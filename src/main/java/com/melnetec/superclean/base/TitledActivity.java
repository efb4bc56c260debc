package com.melnetec.superclean.base;

import androidx.appcompat.widget.Toolbar;

import com.melnetec.superclean.R;

/**
 * A plain screen with its title bar, whose back arrow closes it.
 */
public abstract class TitledActivity extends BaseActivity {

    protected abstract int getTitleRes();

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
