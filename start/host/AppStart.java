/*
 * The start of the app (what a user runs; not a test): `mvn -B -q test-compile exec:exec@start`.
 * Plays the host's part and no more: starts the server replacement (stubs/server), then in a
 * Robolectric sandbox (JUnitCore is only the vehicle) starts the manifest's MAIN/LAUNCHER activity
 * with its intent the way Android would, runs the main looper, starts the activities and services
 * the app starts, prints the visible texts of each screen it reaches and writes a PNG of each into
 * target/. It stops once the home screen has settled. It clicks nothing.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppStart {

    /**
     * Finds the port, starts the AppServer on it, runs Device through JUnitCore, prints each
     * failure trace, stops the server and exits with 0 on success and 1 otherwise.
     */
    public static void main(String[] args) throws Exception {
        // The port of the app's server address (res/values/settings.xml).
        int port = server.AppServer.DEFAULT_PORT;
        File settings = new File("src/main/res/values/settings.xml");
        if (settings.exists()) {
            Matcher m = Pattern.compile("server_base_url[^>]*>\\s*http://127\\.0\\.0\\.1:(\\d+)")
                    .matcher(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8));
            if (m.find()) port = Integer.parseInt(m.group(1));
        }
        server.AppServer appServer = server.AppServer.start(port);
        System.out.println("server replacement on http://127.0.0.1:" + port + "/");
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        appServer.stop();
        // System.exit ends the process even if threads are still running and passes the outcome as
        // the exit status.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device: the app's activities and services run here in one task. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {
        /**
         * The simple name of the screen that must be in front, with no new screen for SETTLE_MS,
         * before the loop ends.
         */
        private static final String HOME = "MainActivity";
        /**
         * Each step idles 100 ms of simulated time; the run ends at 40 000 ms at the latest, or
         * earlier once home has settled for 3 000 ms.
         */
        private static final long STEP_MS = 100, LIMIT_MS = 40_000, SETTLE_MS = 3_000;

        private Application app;
        /**
         * The back stack, bottom first; its last entry is the front activity.
         */
        private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
        /**
         * One controller per service class, so later starts of the same class only call
         * startCommand.
         */
        private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
        /**
         * shots numbers the printed screens; startId grows by one with each startCommand.
         */
        private int shots, startId;
        /**
         * Simulated milliseconds since the launch activity was started.
         */
        private long now;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            ShadowApplication host = shadowOf(app);
            // The MAIN/LAUNCHER intent for the app's own package, as a launcher would send it.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher: " + launch.getComponent().getClassName());
            // Frames come with the host's clock below, not by themselves while the looper idles.
            ShadowChoreographer.setPaused(true);
            long t0 = SystemClock.uptimeMillis();
            startActivity(launch);
            boolean show = true;
            long lastNew = 0;
            while (now < LIMIT_MS && !task.isEmpty()) {
                Thread.sleep(20); // lets the threads that talk to the server answer
                // Advances the main looper and the clock together, so timers and paused frames
                // move 100 ms per step.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
                now = SystemClock.uptimeMillis() - t0;
                if (show) show(front()); // one step after it came up, so it is laid out
                show = false;
                Intent intent;
                // Started activities are drained in order; each one that comes up marks the screen
                // for display on the next step and resets the settle clock.
                while ((intent = host.getNextStartedActivity()) != null) {
                    if (startActivity(intent)) { show = true; lastNew = now; }
                }
                while ((intent = host.getNextStartedService()) != null) startService(intent);
                // Iterates over a copy because finished entries are removed from task inside the
                // loop.
                for (ActivityController<? extends Activity> c : new ArrayList<>(task)) {
                    if (!c.get().isFinishing()) continue;
                    boolean wasFront = c == front();
                    task.remove(c);
                    c.close();
                    // When the front finishes, the activity below comes back through restart and
                    // resume and is shown next.
                    if (wasFront && !task.isEmpty()) { front().restart().resume(); show = true; lastNew = now; }
                }
                // Ends once home is in front, nothing waits for display, and SETTLE_MS have passed
                // since the last new screen; home arriving at 2 000 ms ends the loop at about 5
                // 000 ms.
                if (!show && !task.isEmpty() && front().get().getClass().getSimpleName().equals(HOME)
                        && now - lastNew >= SETTLE_MS) break;
            }
            System.out.println("settled after " + now + " ms (simulated)");
            if (task.isEmpty()) System.out.println("(no activity left)");
            else show(front());
        }

        /**
         * Only called while task holds an entry; on an empty list get(-1) would throw.
         */
        private ActivityController<? extends Activity> front() {
            return task.get(task.size() - 1);
        }

        /** Starts an activity of the app, or hands the intent to a running one; false if none came up. */
        private boolean startActivity(Intent intent) throws Exception {
            // resolve gives null for intents that do not lead into this app.
            ComponentName cn = resolve(intent);
            if (cn == null) {
                System.out.println("(not in the app, not started: " + intent + ")");
                return false;
            }
            Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            // An existing instance is reused when the manifest's launch mode is not standard, or
            // when the intent sets CLEAR_TOP or SINGLE_TOP; a standard-mode screen started with
            // CLEAR_TOP reuses its instance in the task.
            int mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
            boolean reuse = mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags()
                    & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0;
            for (int i = 0; reuse && i < task.size(); i++) {
                ActivityController<? extends Activity> c = task.get(i);
                if (c.get().getClass() != cls || c.get().isFinishing()) continue;
                boolean below = i < task.size() - 1;
                while (task.size() > i + 1) task.remove(task.size() - 1).close();
                // The reused activity gets the intent through onNewIntent; only if it was covered
                // does it restart and resume and count as a new screen.
                c.newIntent(intent);
                if (below) c.restart().resume();
                return below;
            }
            // Otherwise the previous front pauses and the new one is set up. The previous one then
            // stops, or is closed if it finished itself in the meantime.
            ActivityController<? extends Activity> prev = task.isEmpty() ? null : front();
            if (prev != null) prev.pause();
            task.add(Robolectric.buildActivity(cls, intent).setup());
            if (prev != null && prev.get().isFinishing()) { task.remove(prev); prev.close(); }
            else if (prev != null) prev.stop();
            return true;
        }

        private void startService(Intent intent) throws Exception {
            ComponentName cn = intent.getComponent(); // services are started by explicit intents
            // Intents without a component or aimed at other packages are ignored.
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) return;
            Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> s = services.get(cls);
            // Created once per class; later starts reuse the instance and only call startCommand
            // with flags 0 and the next start id.
            if (s == null) services.put(cls, s = Robolectric.buildService(cls, intent).create());
            s.startCommand(0, ++startId);
            System.out.println("service started: " + cls.getName());
        }

        /**
         * Explicit intents keep their component, and implicit ones resolve through the package
         * manager with MATCH_DEFAULT_ONLY; a component from another package gives null.
         */
        private ComponentName resolve(Intent intent) {
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            return cn != null && cn.getPackageName().equals(app.getPackageName()) ? cn : null;
        }

        /** Prints the screen's visible texts and those of its dialogs, and writes their PNGs. */
        private void show(ActivityController<? extends Activity> c) throws Exception {
            Activity a = c.get();
            String name = a.getClass().getSimpleName();
            int n = ++shots;
            System.out.println("== screen " + n + " at " + now + " ms: " + a.getClass().getName());
            printTexts(a.getWindow().getDecorView(), "  ");
            png(a.getWindow().getDecorView(), "start-" + n + "-" + name);
            int d = 0;
            // Dialogs are listed only if they are still showing and belong to this activity or
            // have no owner recorded.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing() || dialog.getOwnerActivity() != null && dialog.getOwnerActivity() != a) continue;
                System.out.println("  -- dialog " + ++d);
                printTexts(dialog.getWindow().getDecorView(), "    ");
                png(dialog.getWindow().getDecorView(), "start-" + n + "-" + name + "-dialog" + d);
            }
        }

        /**
         * Walks the view tree depth first and prints each shown TextView's non-blank text,
         * trimmed, with newlines turned into " / ".
         */
        private static void printTexts(View v, String indent) {
            if (v instanceof TextView && v.isShown()) {
                CharSequence t = ((TextView) v).getText();
                if (t != null && t.toString().trim().length() > 0) {
                    System.out.println(indent + t.toString().trim().replace("\n", " / "));
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent);
            }
        }

        private void png(View v, String name) throws Exception {
            // A view that is not yet laid out is measured and laid out at the display's full pixel
            // size, 720 by 1280 for 360dp by 640dp at xhdpi, because createBitmap rejects a zero
            // size.
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                DisplayMetrics dm = app.getResources().getDisplayMetrics();
                v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bitmap));
            // The target directory must already exist; PNG is lossless, so the quality argument
            // 100 has no effect.
            File file = Paths.get("target", name + ".png").toFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  [" + file.getPath() + "]");
        }
    }
}
