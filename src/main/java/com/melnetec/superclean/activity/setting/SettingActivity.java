package com.melnetec.superclean.activity.setting;

import com.melnetec.superclean.R;
import com.melnetec.superclean.base.TitledActivity;

/**
 * 设置页面: a plain screen with its title.
 */
public class SettingActivity extends TitledActivity {

    @Override
    protected int getTitleRes() {
        return R.string.title_setting;
    }
}
