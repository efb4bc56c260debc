/*
 * Static wrappers that record an event id, optionally with one label string, through MobclickAgent
 * using the app-wide context from AppContext, so callers need pass no Context.
 */
package com.melnetec.superclean.utils;

import com.common.android.library_common.base.AppContext;
import com.umeng.analytics.MobclickAgent;

/**
 * Event tracking; every form goes to MobclickAgent.
 */
public class Analytics {

    public static void onEvent(String eventId) {
        MobclickAgent.onEvent(AppContext.getContext(), eventId);
    }

    /**
     * Sends exactly what onEvent sends; the ByReport name adds no other handling.
     */
    public static void onEventByReport(String eventId) {
        MobclickAgent.onEvent(AppContext.getContext(), eventId);
    }

    public static void onEventWithLabel(String eventId, String label) {
        MobclickAgent.onEvent(AppContext.getContext(), eventId, label);
    }

    /**
     * Same call as onEventWithLabel, with the label passed straight through.
     */
    public static void onEventWithLabelByReport(String eventId, String label) {
        MobclickAgent.onEvent(AppContext.getContext(), eventId, label);
    }

    /**
     * Which entry opened a feature, for example ("phone_to_speed_up", "首页一键加速").
     */
    public static void onEntryEvent(String eventId, String entry) {
        MobclickAgent.onEvent(AppContext.getContext(), eventId, entry);
    }
}
