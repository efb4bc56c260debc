/*
 * Plays the boosting step and then opens the result screen. A progress icon spins without end
 * while each app in the shared clean list from AppConfig gets its icon added to a container, flown
 * upward, scaled and faded, last app first, then removed. A separate counter from 0 to the list
 * size updates the progress texts and, on its final frame, calls openResultPage, which stores the
 * boost stats, posts an ET_Clean event, starts ResultActivity and shows an ad. isNewUser comes
 * from the arguments set by newInstance and decides whether the boost time is saved. With no
 * running-app data or no list, only the spinner runs and the result page does not open.
 */
package com.melnetec.superclean.activity.boost;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.common.android.library_common.fragment.tab.FG_Tab;
import com.common.android.library_common.util.screen.ScreenUtils;
import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.RunningAppData;
import com.melnetec.superclean.bean.eventtypes.ET_Clean;
import com.melnetec.superclean.bean.home.BN_AppInfo;
import com.melnetec.superclean.utils.AdUtils;
import com.melnetec.superclean.utils.CleanDataUtils;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 手机加速中页面
 */
public class PhoneBoostingFragment extends FG_Tab {

    /**
     * Argument key for the new-user flag; newInstance writes it and onActivityCreated reads it.
     */
    private final static String ARG_NEW_USER = "new_user";
    @BindView(R.id.tv_desc)
    TextView mTvDesc;
    @BindView(R.id.tv_progress)
    TextView mTvProgress;
    @BindView(R.id.iv_progress)
    ImageView mIvProgress;
    @BindView(R.id.frame_container)
    FrameLayout mFrameLayout;

    private boolean isNewUser;
    private ObjectAnimator animator;

    public static PhoneBoostingFragment newInstance(boolean isNewUser) {
        PhoneBoostingFragment fragment = new PhoneBoostingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_NEW_USER, isNewUser);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 清理结束-打开清理结果页面
     */
    private void openResultPage() {

        // Runs only in its own host activity; anywhere else, including after detaching, the
        // counter's end does nothing.
        if (getActivity() != null && getActivity() instanceof PhoneBoostActivity) {

            if (!isNewUser) {
                // New users skip saving the boost time.
                CleanDataUtils.saveBoostTime(getActivity());
            }

            //传递数据
            RunningAppData runningAppData = AppConfig.getInstance().getRunningAppData();
            if (runningAppData != null) {
                // Stored so PhoneBoostResultFragment can read them back; with no running-app data
                // nothing is written here.
                CleanDataUtils.setBoostPercent(getActivity(), runningAppData.mBoostPercent);
                CleanDataUtils.setCleanAppCount(getActivity(), runningAppData.mCleanAppSize);
            }

            // Posted before ResultActivity starts; this fragment's own subscriber receives it and
            // does nothing with it.
            EventBus.getDefault().post(new ET_Clean(602));

            Intent intent = new Intent(getContext(), ResultActivity.class);
            intent.putExtra(ResultActivity.EXTRA_RESULT_ACT, 121);
            intent.putExtra(ResultActivity.EXTRA_NEED_INTEREST, true);

            startActivity(intent);
            // The ad is requested after the result activity has been started.
            AdUtils.showAd(getActivity(), "fv903", true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImmersionBar.with(getActivity()).transparentStatusBar().fitsSystemWindows(false).init();

        //图标无限旋转
        animator = ObjectAnimator.ofFloat(mIvProgress, "rotation", 0f, 360 * 2f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();

        if (getArguments() != null) {
            // Only needed later, in openResultPage, which runs after the counter finishes.
            isNewUser = getArguments().getBoolean(ARG_NEW_USER, false);
        }

        RunningAppData runningAppData = AppConfig.getInstance().getRunningAppData();
        if (runningAppData != null) {
            final List<BN_AppInfo> appInfos = runningAppData.mCleanAppList;

            if (appInfos != null) {

                for (int i = 0; i < appInfos.size(); i++) {
                    BN_AppInfo appInfo = appInfos.get(i);
                    final ImageView icon = new ImageView(getActivity());
                    icon.setImageDrawable(appInfo.getIcon());
                    // 32 dp converted to pixels; with density 3 the icon is 96 px square.
                    int size = (int) (32 * ScreenUtils.getDensity(getActivity()));

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    icon.setLayoutParams(layoutParams);
                    //ImageView动画
                    mFrameLayout.addView(icon);

                    // Each icon rises 500 px in 500 ms from the bottom centre; at the same time it
                    // grows to double size and back, and alpha holds at 1 for the first half and
                    // fades to 0 in the second.
                    ObjectAnimator animatorY = ObjectAnimator.ofFloat(icon, "translationY", 0, -500);
                    animatorY.setDuration(500);
                    animatorY.setInterpolator(new LinearInterpolator());

                    ObjectAnimator animatorSX = ObjectAnimator.ofFloat(icon, "scaleX", 1, 2, 1);
                    ObjectAnimator animatorSY = ObjectAnimator.ofFloat(icon, "scaleY", 1, 2, 1);
                    ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(icon, "alpha", 1, 1, 0);

                    animatorSX.setDuration(500);
                    animatorSY.setDuration(500);
                    animatorAlpha.setDuration(500);

                    // 将ObjectAnimato加入AnimatorSet
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(animatorY).with(animatorSX).with(animatorSY).with(animatorAlpha);
                    // Later list entries start sooner: for 4 apps the delays are 1000, 750, 500
                    // and 250 ms for i from 0 to 3, so the last icon flies first and the first one
                    // ends at 1500 ms.
                    animatorSet.setStartDelay((appInfos.size() - i) * 250);
                    animatorSet.start();
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // Each icon removes itself once its set ends; the checks skip this
                            // once the fragment is gone or its views are unbound.
                            if (mFrameLayout != null && isAdded()) {
                                mFrameLayout.removeView(icon);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, appInfos.size());
                // Half of 500 ms per app plus 300: 4 apps give 4 * 500 / 2 + 300 = 1300 ms, and an
                // empty list gives 300 ms.
                valueAnimator.setDuration(appInfos.size() * 500 / 2 + 300);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int number = (int) animation.getAnimatedValue();
                        if (mTvProgress != null) {
                            mTvProgress.setText("" + number);
                        }

                        if (mTvDesc != null) {
                            mTvDesc.setText("正在清理运行的应用 " + number + "/" + appInfos.size());
                        }

                        // IntEvaluator truncates, so the number equals the size only on the final
                        // frame (for an empty list, every frame: the fraction picks the last one),
                        // and the result page opens once.
                        if (number == appInfos.size() && animation.getAnimatedFraction() == 1f) {
                            //清理完成，打开结果页面
                            openResultPage();
                        }
                    }
                });
                valueAnimator.start();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned on in onCreate, before the view exists, together with the ET_Clean subscriber at
        // the end of the class.
        setEventBusEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return setupContentView(inflateLayout(R.layout.fragment_phone_boosting, container), "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The endless rotation stops with the view that it turns.
        animator.cancel();
    }

    /**
     * Receives ET_Clean on the main thread, including the one openResultPage posts, and ignores
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_Clean event) {
    }

}
