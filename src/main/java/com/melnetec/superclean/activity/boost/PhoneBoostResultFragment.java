/*
 * Shows a result summary: the cleaned-app count and speed-up percent that the boosting step stored
 * through CleanDataUtils, plus a garbage line whose size is highlighted in red. When the activity
 * is created it colours the navigation bar white and the status bar green, then fills the three
 * texts. Back closes the host only when it is a PhoneBoostActivity, and the clean button only
 * shows a toast.
 */
package com.melnetec.superclean.activity.boost;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.android.library_common.fragment.tab.FG_Tab;
import com.common.android.library_common.util.ToastUtils;
import com.melnetec.superclean.R;
import com.melnetec.superclean.utils.CleanDataUtils;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 手机加速结果页面
 */
public class PhoneBoostResultFragment extends FG_Tab {

    @BindView(R.id.tv_rubbish)
    TextView mTvRubbish;
    @BindView(R.id.tv_size)
    TextView mTvSize;
    @BindView(R.id.tv_speed)
    TextView mTvSpeed;

    public static PhoneBoostResultFragment newInstance() {
        PhoneBoostResultFragment fragment = new PhoneBoostResultFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Two separate ImmersionBar calls: the first sets the navigation bar colour, the second
        // the status bar colour, each with fitsSystemWindows.
        ImmersionBar.with(getActivity()).navigationBarColorInt(ContextCompat.getColor(getActivity(), R.color.white)).fitsSystemWindows(true).init();
        ImmersionBar.with(getActivity()).statusBarColorInt(0xFF00C459).fitsSystemWindows(true).init();


        // Both values are read back from CleanDataUtils, where openResultPage in
        // PhoneBoostingFragment writes them when running-app data exists.
        mTvSize.setText("成功清理" + CleanDataUtils.getCleanAppCount(getActivity()) + "款软件");
        mTvSpeed.setText("运行速度已提升 " + CleanDataUtils.getBoostPercent(getActivity()) + "%");

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("已发现 ").append("800MB").append(" 垃圾");
        //红色文字
        builder.setSpan(new ForegroundColorSpan(0xFFFF2929), 4, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTvRubbish.setText(builder);
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        // The null check and instanceof test mean a detached fragment, or one in another host,
        // does nothing.
        if (getActivity() != null && getActivity() instanceof PhoneBoostActivity) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.tv_btn)
    public void onCleanClick() {
        ToastUtils.show(getActivity(), "立即清理");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return setupContentView(inflateLayout(R.layout.fragment_phone_boost_result, container), "");
    }
}
