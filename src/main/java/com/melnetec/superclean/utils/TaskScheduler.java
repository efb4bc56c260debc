package com.melnetec.superclean.utils;

import android.os.Handler;
import android.os.Looper;

import com.melnetec.superclean.bean.eventtypes.ET_Clean;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts an ET_Clean on EventBus after a delay, so a home item refreshes when its job is due again.
 */
public class TaskScheduler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Posts new ET_Clean(id) on the main thread after delay ms; a negative delay posts at once.
     */
    public static void schedule(final int id, long delay) {
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ET_Clean(id));
            }
        }, Math.max(0, delay));
    }
}
