/*
 * Builds a result view from three arguments that newInstance stores: the title text, the result
 * type that selects the message string, and the needInterest flag. onCreateView reads them back
 * through requireArguments, so the fragment has to be made by newInstance or be given the same
 * arguments.
 */
package com.melnetec.superclean.activity.result;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melnetec.superclean.R;

/**
 * Says which task finished: its title (hidden when empty) and a line of text.
 */
public class ResultFragment extends Fragment {

    /**
     * Keys in this fragment's argument bundle. Two of them share their text with ResultActivity's
     * extra names, but only the arguments are read here.
     */
    private static final String ARG_SOURCE_TITLE = "source_title";
    private static final String ARG_RESULT_ACT = "result_act";
    private static final String ARG_NEED_INTEREST = "result_fg_need_interest";

    /**
     * resultAct: 112 battery saving, 113 cooling, 114 network speed-up, 122 junk clean, others
     * generic. needInterest is kept in the arguments; nothing reads it yet.
     */
    public static ResultFragment newInstance(String sourceTitle, int resultAct, boolean needInterest) {
        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SOURCE_TITLE, sourceTitle);
        bundle.putInt(ARG_RESULT_ACT, resultAct);
        bundle.putBoolean(ARG_NEED_INTEREST, needInterest);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        // requireArguments throws IllegalStateException when no arguments were set, for example on
        // a fragment made with the plain constructor.
        Bundle args = requireArguments();

        TextView tvTitle = view.findViewById(R.id.tv_result_title);
        String title = args.getString(ARG_SOURCE_TITLE);
        // Covers both null, when the key is absent, and the empty title that ResultActivity gives
        // to unknown types.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }

        TextView tvText = view.findViewById(R.id.tv_result_text);
        // getInt returns 0 for an absent key, and 0 maps to the generic text.
        tvText.setText(getResultText(args.getInt(ARG_RESULT_ACT)));
        return view;
    }

    /**
     * Returns a string resource id. The cases match ResultActivity.getTitleText, so a new result
     * type needs a case in both places to get its own title and text.
     */
    private int getResultText(int resultAct) {
        switch (resultAct) {
            case 112:
                return R.string.result_battery;
            case 113:
                return R.string.result_cooling;
            case 114:
                return R.string.result_net_speed_up;
            case 122:
                return R.string.result_phone_clean;
            default:
                return R.string.result_generic;
        }
    }
}
