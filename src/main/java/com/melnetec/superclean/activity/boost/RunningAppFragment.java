package com.melnetec.superclean.activity.boost;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.android.library_common.fragment.tab.FG_Tab;
import com.common.android.library_common.util.screen.ScreenUtils;
import com.melnetec.superclean.R;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.RunningAppData;
import com.melnetec.superclean.bean.home.BN_AppInfo;
import com.melnetec.superclean.utils.ConfigUtils;

import java.util.List;

/**
 * 运行中软件页面: lists the running apps, which PhoneBoostActivity stops on the way to the
 * boosting page.
 */
public class RunningAppFragment extends FG_Tab {

    /**
     * Written by PhoneBoostActivity, which passes its own flag on to the boosting page.
     */
    boolean isNewUser;

    private List<BN_AppInfo> apps;

    public static RunningAppFragment newInstance() {
        RunningAppFragment fragment = new RunningAppFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return setupContentView(inflateLayout(R.layout.fragment_running_app, container), "");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getActivity();
        apps = ConfigUtils.getRunningApps(context);
        saveRunningAppData(context);

        TextView tvCount = view.findViewById(R.id.tv_running_count);
        tvCount.setText(getString(R.string.running_app_count, apps.size()));

        LinearLayout llApps = view.findViewById(R.id.ll_apps);
        // 32 dp in pixels, as on the boosting page.
        int iconSize = (int) (32 * ScreenUtils.getDensity(context));
        for (BN_AppInfo app : apps) {
            llApps.addView(createRow(context, app, iconSize));
        }

        view.findViewById(R.id.tv_boost).setOnClickListener(v -> boost());
    }

    /**
     * Saved as soon as the list is shown, because the exit dialog's "continue" button also opens
     * the boosting page, which stops these apps and reads these figures.
     */
    private void saveRunningAppData(Context context) {
        long memory = 0;
        for (BN_AppInfo app : apps) {
            memory += app.getMemorySize();
        }
        // The apps' share of total memory as a whole percentage, from 1 (with any app) to 100.
        int percent = (int) (memory * 100.0f / ConfigUtils.getTotalMemory(context));
        if (!apps.isEmpty()) {
            percent = Math.max(percent, 1);
        }

        RunningAppData data = new RunningAppData();
        data.mRunningAppSize = apps.size();
        data.mBoostPercent = Math.min(percent, 100);
        data.mCleanAppList = apps;
        data.mCleanAppSize = apps.size();
        AppConfig.getInstance().setRunningAppData(data);
    }

    /**
     * A row: icon, name and memory size.
     */
    private View createRow(Context context, BN_AppInfo app, int iconSize) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, iconSize / 4, 0, iconSize / 4);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(app.getIcon());
        row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView name = new TextView(context);
        name.setText(app.getAppName());
        name.setPadding(iconSize / 2, 0, 0, 0);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView size = new TextView(context);
        size.setText(ConfigUtils.formatSize(context, app.getMemorySize()));
        row.addView(size);
        return row;
    }

    private void boost() {
        if (getActivity() instanceof PhoneBoostActivity) {
            ((PhoneBoostActivity) getActivity()).showBoostingFragment();
        }
    }
}
