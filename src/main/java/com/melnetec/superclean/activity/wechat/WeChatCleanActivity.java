package com.melnetec.superclean.activity.wechat;

import androidx.appcompat.widget.Toolbar;

import com.melnetec.superclean.R;
import com.melnetec.superclean.base.BaseActivity;

/**
 * 微信清理页面: a plain screen with its title.
 */
public class WeChatCleanActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_titled;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_wechat_clean);
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
