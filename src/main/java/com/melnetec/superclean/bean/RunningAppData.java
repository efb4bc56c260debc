package com.melnetec.superclean.bean;

import com.melnetec.superclean.bean.home.BN_AppInfo;

import java.util.List;

/**
 * The running-app list handed from the running-app screen to the boost screens through AppConfig.
 */
public class RunningAppData {
    /** How many apps were found running. */
    public int mRunningAppSize;
    /** The listed apps' memory before they are stopped, as a percentage of total memory. */
    public int mBoostPercent;
    /** How many apps the boost stops. */
    public int mCleanAppSize;
    /** The apps the boost stops, whose icons the boosting animation shows. */
    public List<BN_AppInfo> mCleanAppList;
}
