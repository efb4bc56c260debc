/*
 * Drives MainActivity under Robolectric against a local AppServer on port 8089. It covers the
 * first-run consent dialog, the permission request and one-off boost, the notification extras and
 * tab switching, the exit dialog on back, and the upgrade offer. Each test writes the
 * AGREE_PRIVATE_FLAG consent before building the activity. It then reads started intents from the
 * activity's shadow and dialogs from ShadowDialog. setUp resets a preference and starts the
 * server, and tearDown stops it so the next test can bind the same port.
 */
package com.melnetec.superclean.activity.main;

import static android.os.Looper.getMainLooper;
import static com.melnetec.superclean.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melnetec.superclean.R;
import com.melnetec.superclean.activity.LaunchActivity;
import com.melnetec.superclean.activity.boost.PhoneBoostActivity;
import com.melnetec.superclean.activity.clean.PhoneCleanActivity;
import com.melnetec.superclean.utils.WebUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.prefs.PreferencesProvider;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context ctx;
    /**
     * The sugarBean preferences file, which holds the AGREE_PRIVATE_FLAG consent that the tests
     * set and then read back.
     */
    private SharedPreferences sugar;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        sugar = ctx.getSharedPreferences("sugarBean", 0);
        // Resets the k8037_1 entry of the default PreferencesProvider to 0 before every test, so a
        // value left by an earlier test does not carry over.
        PreferencesProvider.Companion.getDefault().putInt("k8037_1", 0);
        // Each test gets a fresh server; the upgrade test changes what it answers through
        // setUpgrade before the activity is built.
        server = AppServer.start(8089);
    }

    @After
    public void tearDown() {
        // Stopping the server frees port 8089 for the next test's setUp.
        server.stop();
    }

    /**
     * commit writes synchronously, so the flag is stored before setup runs create, start and
     * resume, and onCreate already sees it.
     */
    private ActivityController<MainActivity> start(Intent intent, boolean agreed) {
        sugar.edit().putBoolean("AGREE_PRIVATE_FLAG", agreed).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so repeated calls walk through the
     * started screens in order and give null once none is left.
     */
    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertNext(Class<?> screen, MainActivity main) {
        assertEquals(screen.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void firstRunPrivacyLinksDeclineAgreeAndOneBoost() {
        // Without consent the privacy dialog may come from posted work, so waitFor polls until
        // ShadowDialog holds one.
        MainActivity main = start(new Intent(ctx, MainActivity.class), false).get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_private_content);
        // The dialog text carries clickable spans: the first opens the user agreement, the second
        // the privacy policy, and each click starts a screen with a url extra.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertEquals(WebUrls.getUserAgreementUrl(), next(main).getStringExtra("url"));
        links[1].onClick(text);
        assertEquals(WebUrls.getPrivacyPolicyUrl(), next(main).getStringExtra("url"));

        // Declining only shows a toast built from the app name: the dialog stays open and the flag
        // stays false.
        dialog.findViewById(R.id.tv_exit_app).performClick();
        assertEquals(main.getString(R.string.privacy_policy_dialog_not_agree_text, main.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(sugar.getBoolean("AGREE_PRIVATE_FLAG", false));

        // Agreeing stores the flag, closes the dialog and requests permissions; Robolectric
        // records that request as an ACTION_REQUEST_PERMISSIONS intent and as the last requested
        // permission, whose second entry is fine location.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(sugar.getBoolean("AGREE_PRIVATE_FLAG", false));
        assertFalse(dialog.isShowing());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(main).getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[1]);
        // Both requested permissions are answered as granted, which makes the activity open
        // PhoneBoostActivity.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertNext(PhoneBoostActivity.class, main);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertNull(next(main)); // the forced boost runs once only

        // The splash reads the same consent: it now asks for storage before its ads.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // LaunchActivity, built after consent was given, asks for WRITE_EXTERNAL_STORAGE first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(launch).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void notificationExtrasAndTabsOpenTheirScreens() {
        // A clean extra of true with a boost extra of false opens PhoneCleanActivity and nothing
        // else, as the following assertNull checks.
        ActivityController<MainActivity> c = start(new Intent(ctx, MainActivity.class)
                .putExtra(MainActivity.PHONE_CLEAN_EXTRA, true).putExtra(MainActivity.PHONE_BOOST_EXTRA, false), true);
        MainActivity main = c.get();
        assertNext(PhoneCleanActivity.class, main);
        assertNull(next(main));
        View news = main.findViewById(R.id.tab_news_tv);
        View video = main.findViewById(R.id.tab_video_tv);
        // The wifi tab starts selected; clicking a tab's container selects its label view.
        assertTrue(main.findViewById(R.id.tab_wifi_tv).isSelected());
        main.findViewById(R.id.tab_video_ll).performClick();
        assertTrue(video.isSelected());
        shadowOf(getMainLooper()).idle(); // butterknife takes one click per frame
        main.findViewById(R.id.tab_news_cl).performClick();
        assertTrue(news.isSelected());

        // newIntent reaches the running activity: a boost extra opens PhoneBoostActivity, flag 2
        // selects the video tab and flag 1 the news tab.
        c.newIntent(new Intent().putExtra(MainActivity.PHONE_BOOST_EXTRA, true).putExtra("flag", 2));
        assertNext(PhoneBoostActivity.class, main);
        assertTrue(video.isSelected());
        c.newIntent(new Intent().putExtra("flag", 1));
        assertTrue(news.isSelected());
    }

    @Test
    public void backOffersExitThatClearsNotificationsAndCloses() throws Exception {
        MainActivity main = start(new Intent(ctx, MainActivity.class), true).get();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification so that the exit path has one to clear; the test later expects the
        // count to be 0.
        nm.notify(7, new Notification.Builder(ctx, "t").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        // The real-time sleep gives the request to the server time to answer off the main thread
        // before the looper is idled.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog()); // the server's version is not newer: no offer

        // The first back press shows a dialog whose think_tv closes it and keeps the activity; on
        // a second press exit_tv cancels the notifications and finishes the activity.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.think_tv).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_tv).performClick();
        assertEquals(0, shadowOf(nm).size());
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOnServerOffersDownload() {
        // Makes the server report version 2.0.0 with this download address, so the app offers an
        // upgrade in an AlertDialog.
        server.setUpgrade(2, "2.0.0", "http://127.0.0.1:8089/app.apk");
        // Robolectric redraws an alert's button bar without end: frames only as the clock moves.
        ShadowChoreographer.setPaused(true);
        MainActivity main = start(new Intent(ctx, MainActivity.class), true).get();
        // With frames paused, each poll moves the clock on by 20 ms so that queued frames and the
        // dialog can appear.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("http://127.0.0.1:8089/app.apk", next(main).getDataString());
    }
}
