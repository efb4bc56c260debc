/*
 * Plays the scan step of the boost: for 2200 ms a gradient view fades between two colours while
 * tinting the system bars, a looping Lottie animation runs, and a counter rises from 0 to a target
 * number. The target comes from the shared RunningAppData in AppConfig, or is random when none
 * exists. When the counter ends and the activity is still alive, the Lottie view is hidden and the
 * host PhoneBoostActivity switches to the running-app list. onPause and onResume pause and
 * continue both animations, and onDestroyView cancels them.
 */
package com.melnetec.superclean.activity.boost;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.common.android.library_common.fragment.tab.FG_Tab;
import com.melnetec.superclean.R;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.RunningAppData;
import com.melnetec.superclean.customview.GradienteView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Random;

/**
 * 手机加速扫描页面
 */
public class PhoneBoostScanFragment extends FG_Tab {

    @BindView(R.id.lottie_view)
    LottieAnimationView mLottieView;
    @BindView(R.id.tv_percent)
    TextView mTvPercent;
    @BindView(R.id.tv_percent_desc)
    TextView mTvPercentDesc;
    @BindView(R.id.fl_root)
    FrameLayout mFlRoot;
    @BindView(R.id.gv_gradient_view)
    GradienteView gvGradientView;

    /**
     * Counter animator; null until startScanAnimation runs, hence the null checks in the lifecycle
     * methods.
     */
    protected ValueAnimator animator;
    private int targetPercent;

    private void showRunningApps() {

        // Hiding it makes isShown false, so onResume will not restart the loop once the scan is
        // over.
        mLottieView.setVisibility(View.INVISIBLE);

        if (getActivity() != null && getActivity() instanceof PhoneBoostActivity) {
            ((PhoneBoostActivity) getActivity()).showRunningAppFragment();
        }
    }

    private void startScanAnimation() {
        RunningAppData runningAppData = AppConfig.getInstance().getRunningAppData();
        //获取目标数字
        if (runningAppData != null) {
            targetPercent = runningAppData.mRunningAppSize;
        } else {
            // nextInt(4) yields 0 to 3, so the target is 3 to 6; a draw of 2 gives 5.
            targetPercent = new Random().nextInt(4) + 3;
        }

        //渐变入场
        gvGradientView.startGradient(2200, 0xFF00C459, 0, 0xFFFD6F5C, new GradienteView.OnColorChangeListener() {
            @Override
            public void onColorChange(int currentColor) {
                if (PhoneBoostScanFragment.this.isActivityAlive()) {
                    ImmersionBar.with(getActivity()).barColorInt(currentColor).fitsSystemWindows(true).init();
                }
            }
        });

        //加载动画
        mLottieView.setImageAssetsFolder("images");
        mLottieView.setAnimation("speed.json");
        // Loops without end; only onPause, onDestroyView or the hiding in showRunningApps stop it
        // or take it off screen.
        mLottieView.setRepeatCount(ValueAnimator.INFINITE);
        mLottieView.playAnimation();

        // Integer animator: with the ease-in-out interpolator the digits change slowly at both
        // ends; for a target of 5 it shows 0 through 5.
        animator = ValueAnimator.ofInt(0, targetPercent);
        animator.setDuration(2200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int number = (int) animation.getAnimatedValue();
                mTvPercent.setText(String.valueOf(number));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Android also calls onAnimationEnd after cancel, so this check keeps a cancel
                // while the activity is finishing from moving on to the list.
                if (PhoneBoostScanFragment.this.isActivityAlive()) {
                    //展示软件
                    showRunningApps();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public static PhoneBoostScanFragment newInstance() {
        PhoneBoostScanFragment fragment = new PhoneBoostScanFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return setupContentView(inflateLayout(R.layout.fragment_phone_boost_scan, container), "");
    }

    @Override
    public void onDestroyView() {

        if (animator != null) {
            animator.cancel();
        }

        if (mLottieView != null) {
            mLottieView.cancelAnimation();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLottieView != null && mLottieView.isAnimating()) {
            mLottieView.pauseAnimation();
        }

        if (animator != null && animator.isRunning()) {
            // Pausing keeps the elapsed time, so onResume continues the count instead of starting
            // it over.
            animator.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Exceptions from resuming are only printed, so onResume itself does not throw them.
        try {
            if (mLottieView != null && mLottieView.isShown() && !mLottieView.isAnimating()) {
                mLottieView.resumeAnimation();
            }

            if (animator != null && animator.isPaused()) {
                animator.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, so a recreated view restarts the scan from 0.
        startScanAnimation();
    }

    /**
     * 判断Activity是否Alive, 如果这个Activity已经Finished或Destroyed, 则返回false; 反之则返回True.
     */
    public boolean isActivityAlive() {
        // Activity.isDestroyed needs API level 17 or later.
        return getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }
}
