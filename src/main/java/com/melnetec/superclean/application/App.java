package com.melnetec.superclean.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.android.library_common.base.AppContext;
import com.common.android.library_common.util.PreferenceStore;
import com.melnetec.superclean.base.AppConfig;
import com.melnetec.superclean.bean.home.BN_AppInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the app context and the saved config, tracks the live activities and closes them all
 * when the exit signal true is posted on EventBus.
 */
public class App extends Application {
    /** Set when the launch screen showed its wallpaper card. */
    public static boolean launchFlag;

    private final List<Activity> activities = new ArrayList<>();
    private int startedCount;
    /** The apps found by the home screen's scan. */
    private List<BN_AppInfo> appInfos;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // The config the launch screen saved on a previous run.
        String config = new PreferenceStore(this).getString("SP_APP_CONFIG_KEY", null);
        if (config != null) {
            AppConfig.getInstance().update(config);
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                AppConfig.getInstance().setForeground(true);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                AppConfig.getInstance().setForeground(startedCount > 0);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
        EventBus.getDefault().register(this);
    }

    /**
     * The exit signal: true finishes every live activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExit(Boolean exit) {
        if (exit) {
            for (Activity activity : new ArrayList<>(activities)) {
                activity.finish();
            }
        }
    }

    public void setAppInfos(List<BN_AppInfo> appInfos) {
        this.appInfos = appInfos;
    }
}
