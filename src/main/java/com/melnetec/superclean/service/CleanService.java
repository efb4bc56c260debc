/*
 * Keeps a foreground service running whose ongoing notification, built from a custom RemoteViews
 * layout, shows junk size, memory usage and shortcut buttons to the app's clean, boost, battery,
 * temperature, deep-clean and wifi screens. onCreate builds the notification once. After that,
 * refreshNotification rewrites the same RemoteViews in place and reposts it under one fixed id.
 * Refreshes come from four paths: the ACTION_DK broadcast sent by sendRefreshBroadcast, a matching
 * EventBus event, wifi connection changes reported by WifiStateReceiver, and one-shot timers set
 * by scheduleReminders. Each refresh runs updateRemoteViews for text and progress bars, then
 * bindClickIntents for icons and tap targets, and both read the current CleanStatus checks every
 * time.
 */
package com.melnetec.superclean.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.common.android.library_common.util.PreferenceStore;
import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.battery.BatteryScanActivity;
import com.melnetec.superclean.activity.boost.PhoneBoostActivity;
import com.melnetec.superclean.activity.clean.PhoneCleanActivity;
import com.melnetec.superclean.activity.cleandeep.DeepCleanScanActivity;
import com.melnetec.superclean.activity.main.MainActivity;
import com.melnetec.superclean.activity.result.ResultActivity;
import com.melnetec.superclean.activity.temperature.TemperatureScanActivity;
import com.melnetec.superclean.activity.wifi.WifiDetectionActivity;
import com.melnetec.superclean.utils.SpanUtils;
import com.melnetec.superclean.utils.CleanStatus;
import com.melnetec.superclean.utils.Analytics;
import com.melnetec.superclean.utils.ConfigUtils;
import com.melnetec.superclean.utils.NetworkUtils;
import com.melnetec.superclean.utils.CleanDataUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Timer;
import java.util.TimerTask;

import net.common.bus.BusEvent;

public class CleanService extends Service {
    private static final String TAG = CleanService.class.getSimpleName();
    /**
     * 广播Action:刷新通知栏状态.
     */
    public static final String ACTION_REFRESH_NOTIFICATION = "ACTION_DK";
    /**
     * Serves both as the foreground and notify id and, through String.valueOf, as the channel id
     * "274".
     */
    private static final int NOTIFICATION_ID = 0x112;

    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Last known wifi connection state. It starts false, so the first notification points the wifi
     * button at MainActivity until a wifi event reports a connection.
     */
    private boolean wifiConnected = false;
    private RemoteViews remoteViews;

    private PreferenceStore prefs;
    /**
     * Set when a reminder timer is scheduled and never cleared, so each service instance schedules
     * at most one boost reminder and one junk reminder.
     */
    private boolean boostAlertSent;
    private boolean cleanAlertSent;
    private WifiStateReceiver wifiStateReceiver;

    /**
     * Registered in createNotification and unregistered in onDestroy, and it ignores any intent
     * whose action differs.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_REFRESH_NOTIFICATION.equals(intent.getAction())) {
                refreshNotification();
            }
        }
    };

    /**
     * Hands in-process clients that bind through onBind a direct reference to this running
     * instance. Each bind creates a new binder.
     */
    public class LocalBinder extends Binder {
        public CleanService getService() {
            return CleanService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before createNotification, which uses it to create the channel on Android O
        // and later.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = createNotification();
        // Runs after the notification exists, so a wifi event arriving now finds a non-null
        // notification to refresh.
        registerWifiReceiver();
        EventBus.getDefault().register(this); // 注册刷新通知消息监听
        // The notification is fully built, its views filled and its receivers registered before it
        // is shown as the foreground notification.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed. The start intent itself
        // carries nothing this service reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations made while creating: EventBus and wifiStateReceiver in
        // onCreate, and refreshReceiver in createNotification.
        EventBus.getDefault().unregister(this); // 注销刷新通知消息监听
        unregisterReceiver(wifiStateReceiver);
        unregisterReceiver(refreshReceiver);
    }

    /**
     * 注册wifi连接变化监听器
     */
    private void registerWifiReceiver() {
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);

        wifiStateReceiver.setListener(new WifiStateReceiver.WifiStateListener() {

            // Refreshes only when the state actually flips, so repeated events reporting the same
            // state never repost the notification.
            private void updateConnected(boolean connected) {
                if (wifiConnected != connected) {
                    wifiConnected = connected;
                    refreshNotification();
                }
            }

            @Override
            public void onWifiStateChanged(boolean enabled) {
                if (enabled) {
                    // An enabled radio does not mean a connected network, so the real connection
                    // state is asked from NetworkUtils.
                    updateConnected(NetworkUtils.isWifiConnected());
                } else {
                    updateConnected(false);
                }
            }

            @Override
            public void onScanResultsChanged() {

            }

            @Override
            public void onNetworkConnectionChanged(boolean connected) {
                updateConnected(connected);
            }
        });
    }

    private void scheduleReminders() {
        // A reminder is scheduled only when the action is currently not needed, so a refresh can
        // later show the state changing back.
        if (!CleanStatus.needBoost(this) && !boostAlertSent) {
            boostAlertSent = true;
            // Aims the refresh 121 s after the last recorded boost. For example, a boost 30 s ago
            // gives 121000 - 30000 = 91000 ms, and scheduleRefresh adds 2000 ms, so it fires 93 s
            // from now.
            long delayMillis = (121 * 1000) - (System.currentTimeMillis() - CleanDataUtils.getBoostTime(this));
            scheduleRefresh(delayMillis);
        }
        if (!CleanStatus.needCleanJunk(this) && !cleanAlertSent) {
            cleanAlertSent = true;
            long delayMillis = (121 * 1000) - (System.currentTimeMillis() - CleanDataUtils.getJunkCleanTime(this));
            scheduleRefresh(delayMillis);
        }
    }

    /**
     * Does nothing until onCreate has stored the notification. Because the notification holds the
     * same RemoteViews object, updating remoteViews and calling notify again is enough to redraw
     * it.
     */
    private void refreshNotification() {
        if (notification != null){
            updateRemoteViews();
            bindClickIntents(this, remoteViews, wifiConnected);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BusEvent event) {
        // Only event code 45660001 triggers a refresh, and every other code is ignored. Handlers
        // run on the main thread.
        switch (event.what) {
            case 45660001:
                refreshNotification();
                break;
            default:
                break;
        }
    }

    /**
     * Needs remoteViews and prefs, which are only created in createNotification().
     */
    private void updateRemoteViews() {
        // Both sizes are read once up front. The junk size is also used below to override the
        // description when it is zero.
        long cleaned = CleanDataUtils.getCleanedSize(this);
        long junk = CleanDataUtils.getJunkSize(this);

        // Clean
        if (CleanStatus.needCleanJunk(this)) {
            String value = ConfigUtils.formatSize(this, junk);
            remoteViews.setTextViewText(R.id.tv_clean, "立即清理");
            String text = "发现" + value + "垃圾";
            // Colours the text between the 2-character prefix and the 2-character suffix, which is
            // the formatted size. For a 7-character value the text is 11 characters long and the
            // span runs from 2 to 9.
            SpannableStringBuilder spannableString = SpanUtils.colorSpan(text,2, text.length()-2, "#FF2929");
            remoteViews.setTextViewText(R.id.tv_desc, spannableString);
        } else {
            String value = ConfigUtils.formatSize(this, cleaned);
            remoteViews.setTextViewText(R.id.tv_clean, "查看更多");
            String text = value + "垃圾已清理";
            // The suffix is 5 characters, so the span runs from 0 to length-5 and covers only the
            // formatted size at the front.
            SpannableStringBuilder spannableString = SpanUtils.colorSpan(text,0, text.length()-5, "#03D086");
            remoteViews.setTextViewText(R.id.tv_desc, spannableString);
        }

        // Boost
        if (CleanStatus.needBoost(this)) {
            // Used memory as a whole percentage, truncated. For example, 3 GB used of 4 GB gives
            // 75.
            int rate = (int) ((ConfigUtils.getUsedMemory(this) * 100.0f) / ConfigUtils.getTotalMemory(this));
            // A stored value under this key replaces the computed rate, and the computed rate is
            // only the default when the key is absent.
            rate = prefs.getInt("notification_boost_present_red", rate);
            remoteViews.setTextViewText(R.id.tv_percent, rate + "%");
            remoteViews.setTextColor(R.id.tv_percent, Color.parseColor("#FF2929"));
            remoteViews.setInt(R.id.progress_bar_red, "setSecondaryProgress", rate);
            remoteViews.setViewVisibility(R.id.progress_bar_red, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress_bar_green, View.GONE);
        } else {
            // A missing key reads as 0, and any stored value of 10 or below falls back to a live
            // reading.
            int rate = prefs.getInt("notification_boost_present_green", 0);
            if (rate <= 10) {
                rate = (int) ((ConfigUtils.getUsedMemory(this) * 100.0f) / ConfigUtils.getTotalMemory(this));
                // The compound assignment multiplies in float and truncates back to int. For
                // example, 75 becomes 45.0, which is stored as 45.
                rate *= 0.6f;
            }
            remoteViews.setTextViewText(R.id.tv_percent, rate + "%");
            remoteViews.setTextColor(R.id.tv_percent, Color.parseColor("#03D086"));
            remoteViews.setInt(R.id.progress_bar_green, "setSecondaryProgress", rate);
            remoteViews.setViewVisibility(R.id.progress_bar_red, View.GONE);
            remoteViews.setViewVisibility(R.id.progress_bar_green, View.VISIBLE);
        }

        // 如果没发现垃圾
        if (0 == junk) {
            remoteViews.setTextViewText(R.id.tv_desc, "发现大量垃圾");
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.PHONE_CLEAN_EXTRA, CleanStatus.needCleanJunk(this));
        // Request codes 0 and 1 keep the two MainActivity PendingIntents apart. Their intents
        // differ only in extras, so with one code FLAG_UPDATE_CURRENT would make them share the
        // later extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.tv_clean, pendingIntent);

        intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.PHONE_BOOST_EXTRA, CleanStatus.needBoost(this));
        pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.progress_bar_red, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.progress_bar_green, pendingIntent);
    }

    /**
     * 创建通知栏
     */
    public Notification createNotification() {
        // Both analytics events fire on every call, not only on the first notification shown.
        Analytics.onEvent("notification_bar_show");
        Analytics.onEventByReport("notification_bar_show");

        // prefs and remoteViews are created here, so this must run before anything that
        // reads them.
        prefs = new PreferenceStore(this);
        String channelId = String.valueOf(NOTIFICATION_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            // The channel is high importance but has no sound and no vibration, so updates never
            // make a noise.
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Created once. Later calls and refreshes keep mutating this same instance that the
        // notification holds.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_fixed);
        }

        updateRemoteViews();
        bindClickIntents(this, remoteViews, wifiConnected);

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notification_small_icon)
                .setContent(remoteViews)
                .build();

        // Sets the notification timestamp to the moment it is built.
        notification.when = System.currentTimeMillis();

        // 注册刷新广播
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_NOTIFICATION);
        // Registered here rather than in onCreate. Calling createNotification a second time would
        // register the same receiver again.
        registerReceiver(refreshReceiver, intentFilter);

        // 调度提醒
        scheduleReminders();

        return notification;
    }

    /**
     * Send refresh notifications broadcast
     */
    public static void sendRefreshBroadcast(Context context) {
        // Static so other components can request a refresh without binding to the service.
        Intent intent = new Intent(ACTION_REFRESH_NOTIFICATION);
        context.sendBroadcast(intent);
    }

    /**
     * Each call starts its own Timer thread and fires once, 2000 ms after the requested delay.
     */
    public void scheduleRefresh(long delay) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's background thread, not the main thread.
                refreshNotification();
                // Cancels the timer after its first run, so the 1000 ms period never repeats and
                // its thread ends.
                timer.cancel();
            }
        }, delay + 2000, 1000);
    }

    /**
     * Sets the status icons and tap targets for each shortcut. For boost, battery, clean and
     * temperature, a warning state keeps the scan screen as the target, while the normal state
     * points the tap at ResultActivity instead.
     */
    private void bindClickIntents(Context context, RemoteViews remoteViews, boolean wifi) {
        Context appContext = context.getApplicationContext();

        Intent boostIntent = PhoneBoostActivity.newIntent(appContext, true);
        Intent phoneCleanIntent = PhoneCleanActivity.newIntent(appContext, true);
        Intent batteryIntent = BatteryScanActivity.newIntent(appContext, true);
        Intent mainIntent = new Intent(appContext, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent temperatureIntent = TemperatureScanActivity.newIntent(appContext, true);
        Intent wifiIntent;
        Intent deepCleanIntent = DeepCleanScanActivity.newIntent(appContext, true);

        // wifi 未连接时去主页面
        if (wifi) {
            // Only a connected wifi opens the detection screen. Otherwise the button leads to
            // MainActivity with CLEAR_TOP, like the home button.
            wifiIntent = WifiDetectionActivity.newIntent(appContext, true);
        } else {
            wifiIntent = new Intent(appContext, MainActivity.class);
            wifiIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Boost
        if (CleanStatus.needBoost(this)) {
            remoteViews.setImageViewResource(R.id.fixed_notif_boost_circle, R.drawable.icon_fixed_boost_warn);
        } else {
            remoteViews.setImageViewResource(R.id.fixed_notif_boost_circle, R.drawable.icon_fixed_boost_normal);
            // Tapping boost when no boost is needed skips the scan and opens the result screen
            // directly.
            boostIntent = ResultActivity.newIntent(this, 121, true);
        }
        // Battery
        if (CleanStatus.needSaveBattery(this)) {
            remoteViews.setImageViewResource(R.id.fixed_notif_battery_icon, R.drawable.icon_fixed_battery_warn);
        } else {
            remoteViews.setImageViewResource(R.id.fixed_notif_battery_icon, R.drawable.icon_fixed_battery_normal);
            batteryIntent = ResultActivity.newIntent(this, 112, true);
        }
        // Clean
        if (CleanStatus.needCleanJunk(this)) {
            remoteViews.setImageViewResource(R.id.fixed_notif_clean_icon, R.drawable.icon_fixed_clean_warn);
        } else {
            remoteViews.setImageViewResource(R.id.fixed_notif_clean_icon, R.drawable.icon_fixed_clean_normal);
            phoneCleanIntent = ResultActivity.newIntent(this, 122, true);
        }

        // Temp
        if (CleanStatus.needCooling(this)) {
            remoteViews.setImageViewResource(R.id.fixed_temp_icon, R.drawable.icon_fixed_temp_warn);
        } else {
            remoteViews.setImageViewResource(R.id.fixed_temp_icon, R.drawable.icon_fixed_temp_normal);
            temperatureIntent = ResultActivity.newIntent(this, 113, true);
        }

        // Boost
        PendingIntent boostPendingIntent = PendingIntent.getActivity(appContext, 22, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 手机清理
        PendingIntent cleanPendingIntent = PendingIntent.getActivity(appContext, 33, phoneCleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 电池
        PendingIntent batteryPendingIntent = PendingIntent.getActivity(appContext, 44, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 主页
        PendingIntent homePendingIntent = PendingIntent.getActivity(appContext, 66, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 温度
        PendingIntent temperaturePendingIntent = PendingIntent.getActivity(appContext, 77, temperatureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 深度清理
        PendingIntent deepCleanPendingIntent = PendingIntent.getActivity(appContext, 88, deepCleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // wifi
        PendingIntent wifiPendingIntent = null;
        // Request code 55 keeps this apart from the home PendingIntent (66), which can target the
        // same MainActivity intent.
        if (wifiIntent != null) {
            wifiPendingIntent = PendingIntent.getActivity(appContext, 55, wifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        remoteViews.setOnClickPendingIntent(R.id.fixed_notif_boost, boostPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.fixed_notif_clean, cleanPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.fixed_notif_battery, batteryPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.fixed_notif_home, homePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.fixed_notif_temp, temperaturePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.fixed_notif_deep_clean, deepCleanPendingIntent);
        // The wifi and home buttons swap visibility, so only one of the two is shown at a time.
        if (wifiPendingIntent != null){
            remoteViews.setOnClickPendingIntent(R.id.fixed_notif_wifi, wifiPendingIntent);
            remoteViews.setViewVisibility(R.id.fixed_notif_home, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.fixed_notif_home, View.VISIBLE);
        }
    }
}
