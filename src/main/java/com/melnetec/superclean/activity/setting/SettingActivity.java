package com.melnetec.superclean.activity.setting;

import androidx.appcompat.widget.Toolbar;

import com.melnetec.superclean.R;
import com.melnetec.superclean.base.BaseActivity;

/**
 * 设置页面: a plain screen with its title.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_titled;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_setting);
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
