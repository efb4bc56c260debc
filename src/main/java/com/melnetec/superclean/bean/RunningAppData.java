package com.melnetec.superclean.bean;

import com.melnetec.superclean.bean.home.BN_AppInfo;

import java.util.List;

/**
 * The running-app list handed from the running-app screen to the boost screens through AppConfig.
 */
public class RunningAppData {
    /** How many apps were found running. */
    public int mRunningAppSize;
    /** Memory freed by the boost, as a percentage of total memory. */
    public int mBoostPercent;
    /** How many apps were cleaned. */
    public int mCleanAppSize;
    /** The cleaned apps, whose icons the boosting animation shows. */
    public List<BN_AppInfo> mCleanAppList;
}
