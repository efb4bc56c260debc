/*
 * Starts CleanService as a foreground service, either at once or later on the main thread.
 */
package com.melnetec.superclean.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.melnetec.superclean.service.CleanService;

/**
 * Starts the notification service.
 */
public class StartupHelper {

    /**
     * Starts CleanService in the foreground after delayMillis, or at once for 0.
     */
    public static void start(Context context, int delayMillis) {
        // The runnable captures only the application context, so a delayed start does not hold on
        // to the caller.
        final Context appContext = context.getApplicationContext();
        Runnable startService = new Runnable() {
            @Override
            public void run() {
                ContextCompat.startForegroundService(appContext, new Intent(appContext, CleanService.class));
            }
        };
        // Only exactly 0 runs inline, on the calling thread; a negative delay goes to postDelayed,
        // which treats it as no delay.
        if (delayMillis == 0) {
            startService.run();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(startService, delayMillis);
        }
    }
}
