/*
 * Shows the outcome of a finished task. initView reads the result type and the interest flag from
 * the intent. For type 121 it places PhoneBoostResultFragment into fl_container; for any other
 * type it places a ResultFragment titled by that type. newIntent is the way other screens supply
 * both extras, and start always passes false for the flag.
 */
package com.melnetec.superclean.activity.result;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.boost.PhoneBoostResultFragment;
import com.melnetec.superclean.base.BaseActivity;

/**
 * 结果页面: the boost result (121) or the result of another finished task.
 */
public class ResultActivity extends BaseActivity {

    /**
     * These extra names reach only this activity's intent. ResultFragment uses the same strings as
     * its own, separate argument keys.
     */
    public static final String EXTRA_RESULT_ACT = "result_act";
    public static final String EXTRA_NEED_INTEREST = "result_fg_need_interest";

    public static void start(Context context, int resultType) {
        context.startActivity(newIntent(context, resultType, false));
    }

    /**
     * A context that is not an Activity (the notification's service) starts a new task.
     */
    public static Intent newIntent(Context context, int resultType, boolean needInterest) {
        Intent intent = intentFor(context, ResultActivity.class);
        intent.putExtra(EXTRA_RESULT_ACT, resultType);
        intent.putExtra(EXTRA_NEED_INTEREST, needInterest);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_result;
    }

    @Override
    protected void initView() {
        // A missing extra gives 0. Type 0 has no title and falls through to the generic result
        // text.
        int resultType = getIntent().getIntExtra(EXTRA_RESULT_ACT, 0);
        boolean needInterest = getIntent().getBooleanExtra(EXTRA_NEED_INTEREST, false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's back arrow just closes the screen.
        toolbar.setNavigationOnClickListener(v -> finish());

        Fragment fragment;
        if (resultType == 121) {
            // The boost result draws its own title bar.
            toolbar.setVisibility(View.GONE);
            fragment = PhoneBoostResultFragment.newInstance();
        } else {
            // needInterest is passed only to ResultFragment. The boost result is created without
            // it.
            fragment = ResultFragment.newInstance(getTitleText(resultType), resultType, needInterest);
        }
        // replace keeps a single fragment when the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    /**
     * An unknown type returns an empty title, which ResultFragment hides. Type 121 never reaches
     * this method.
     */
    private String getTitleText(int resultType) {
        switch (resultType) {
            case 112:
                return getString(R.string.title_battery);
            case 113:
                return getString(R.string.title_cooling);
            case 114:
                return getString(R.string.title_net_speed_up);
            case 122:
                return getString(R.string.title_phone_clean);
            default:
                return "";
        }
    }
}
