/*
 * Sends one event id to MobclickAgent with the caller's context and no label.
 */
package com.melnetec.superclean.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Page-level events, such as "start_page".
 */
public class PageEventTracker {

    public static void track(String event, Context context) {
        MobclickAgent.onEvent(context, event);
    }
}
