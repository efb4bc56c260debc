package com.melnetec.superclean.activity.wechat;

import com.melnetec.superclean.R;
import com.melnetec.superclean.base.TitledActivity;

/**
 * 微信清理页面: a plain screen with its title.
 */
public class WeChatCleanActivity extends TitledActivity {

    @Override
    protected int getTitleRes() {
        return R.string.title_wechat_clean;
    }
}
