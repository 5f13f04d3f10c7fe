package com.cylerix.android.keepsafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app from its launcher intent under Robolectric and runs the steps given in the system
 * property "steps", separated by ';': tap:ID_OR_TEXT, hold:ID_OR_TEXT (long press), type:ID=TEXT, back
 * (the back key), wait:MILLIS (alarms that come due go off), battery:PERCENT (a battery broadcast; the phone starts at 80%, discharging; battery:PERCENT+
 * charging on AC, plugging in first), notification:TITLE (opens the app's notification with that title),
 * allow (the user allows the permissions the app asked for, or turns on its notification access; after a live wallpaper's preview opened, sets it). Steps reach the window on top (a showing dialog,
 * a popup over its window) and only views on screen; a screen that finishes hands its result to the one that started it. The app's
 * own services run when it starts or binds them. After the start and after each step (its view animations
 * played out) it prints the visible screen as text and writes target/screens/NN.png; an empty stack ends the run ("app closed").
 * Also later:MINUTES (time passes: due tasks run and each alarm due by then goes off once; an alarm the app sets
 * again counts from the JVM's clock, which the app reads, so later:30;later:30 runs a 30-minute alarm twice)
 * and install:PKG=LABEL (a user installs that app: the system adds it and sends its package-added broadcast).
 * notification: also takes a notification's id or a text it shows (a custom layout has no title).
 * enter:ID (the keyboard's action key on that field: its Go/Search/Done action, or the enter key where it has none).
 * touch:ID@X%,Y% (a finger down and up at that point of the view, through the window: a rating bar's star).
 * screenon (the user turns the screen on and unlocks it: the screen-on and user-present broadcasts).
 * Run: mvn test -Dtest=AppRunner -Dsteps="wait:3000;tap:Agree"
 * Job tests call run(launch, steps) with input they made (launch null goes on from the current screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Intent.FilterComparison> binds = new HashSet<>();
    private final Set<ActivityController<? extends Activity>> unshown = new HashSet<>(); // covered by a later start before it showed
    public final List<String> opened = new ArrayList<>(); // the app's screens in the order they opened
    private Intent asked; // the last intent for another app: a permission request waits for "allow"
    private ShadowActivity.PermissionsRequest answered;
    private Activity last;
    private int shot, startId;
    private final Set<String> posted = new HashSet<>(); // notifications already printed, by id and post time
    private long ahead; // during later: how far the phone's wall clock is ahead of the JVM's, which the app reads

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new phone has no all-files access (Robolectric's app ops allow every op); allow on its settings screen grants it
        app.getSystemService(android.app.AppOpsManager.class).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
        run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), System.getProperty("steps", ""));
    }

    /** Runs the steps after starting launch (if not null) and returns the screen on top. */
    public Activity run(Intent launch, String steps) throws Exception {
        // a bind creates the app's own service and calls its onBind, as on a phone (Robolectric's real binding)
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            return steps(launch, steps);
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    private Activity steps(Intent launch, String steps) throws Exception {
        if (launch != null) {
            enableClicks();
            // a phone always has an ANDROID_ID (Robolectric leaves it empty); the stub server keys users on it
            android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "apprunner-device");
            // a phone has RAM (Robolectric reports none, so every memory reading would say 0%): 4 GB, 1.5 GB of it free
            android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
            memory.totalMem = 4L << 30;
            memory.availMem = 3L << 29;
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class)).setMemoryInfo(memory);
            warmGraphics();
            // a phone has a battery state from its start (80%, discharging); the app reads no thermal zone of the machine here
            if (RuntimeEnvironment.getApplication().registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED)) == null) battery(RuntimeEnvironment.getApplication(), "80");
            com.cylerix.android.keepsafe.manager.CpuTempManager.thermalDir = new File("target/no-thermal-zones").getPath();
            // a phone's user storage lists its shared storage (Environment.isExternalStorageManager reads the first one)
            if (android.os.Environment.buildExternalStorageAppFilesDirs("x").length == 0) {
                org.robolectric.shadows.ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            start(launch, true);
            follow();
            show("start");
        }
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            if (stack.isEmpty()) break;
            Activity top = stack.peek().get();
            if (step.equals("back")) { // the back key goes to the window on top
                window(top).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window(top).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (step.startsWith("wait:")) {
                // RxJava timers (the splash countdown) run on wall-clock time: wait in real time too
                for (long t = Long.parseLong(step.substring(5)); t > 0; t -= 100) {
                    Thread.sleep(100);
                    idle(100);
                    fireAlarms();
                }
            } else if (step.equals("allow")) {
                allow(top);
            } else if (step.startsWith("later:")) { // the looper's clock (Robolectric's SystemClock) moves on; each alarm due by then goes off once
                ahead = Long.parseLong(step.substring(6)) * 60000;
                idle(ahead);
                fireAlarms();
                ahead = 0;
            } else if (step.startsWith("install:")) {
                String[] kv = step.substring(8).split("=", 2);
                TestSetup.install(kv[0], kv[kv.length - 1]);
                top.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + kv[0])));
            } else if (step.startsWith("tap:") || step.startsWith("hold:")) {
                View v = reach(top, step.substring(step.indexOf(':') + 1));
                if (!v.isEnabled()) throw new AssertionError("disabled view for " + step);
                if (step.startsWith("tap:")) v.performClick(); else v.performLongClick();
            } else if (step.startsWith("battery:")) {
                battery(top, step.substring(8));
            } else if (step.startsWith("notification:")) { // the user opens the app's notification with that title, id or shown text
                android.app.Notification open = null;
                for (android.service.notification.StatusBarNotification n : top.getSystemService(android.app.NotificationManager.class).getActiveNotifications()) {
                    if (step.substring(13).contentEquals(n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE, ""))
                            || shows(top, n, step.substring(13))) open = n.getNotification();
                }
                if (open == null) throw new AssertionError("no notification for " + step);
                open.contentIntent.send();
            } else if (step.startsWith("enter:")) { // the keyboard's action key (Go, Search, Done) on that field
                enter(reach(top, step.substring(6)));
            } else if (step.startsWith("touch:")) { // a finger down and up at X%,Y% of the view
                String[] at = step.substring(6).split("@", 2);
                String[] xy = at[1].replace("%", "").split(",");
                touch(top, reach(top, at[0]), Float.parseFloat(xy[0]) / 100, Float.parseFloat(xy[1]) / 100);
            } else if (step.equals("screenon")) { // the user turns the screen on and unlocks it
                top.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                top.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) reach(top, kv[0])).setText(kv[1]);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            idle(100);
            show(step);
        }
        return stack.isEmpty() ? last : stack.peek().get();
    }

    /**
     * The phone's sticky battery broadcast: level in %, discharging, or charging on AC with a "+"
     * (plugging in first sends the power-connected broadcast); a good Li-ion cell at 30 °C, 3.9 V.
     */
    private static void battery(android.content.Context phone, String level) {
        int plugged = level.endsWith("+") ? BatteryManager.BATTERY_PLUGGED_AC : 0;
        Intent before = phone.registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (plugged != 0 && (before == null || before.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0)) phone.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        phone.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(level.replace("+", "")))
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged != 0 ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        follow();
    }

    /**
     * Runs the services the app started or bound, starts the activities it started (the old screen stops
     * once the new one shows) and drops finished ones, resuming the screen below first.
     */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) startService(s);
        Deque<Intent> started = new ArrayDeque<>(); // as on a phone, the earliest start first (Robolectric hands out the latest first)
        while (true) {
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) { // a screen finished under the top one is gone, as on a phone
                if (c != stack.peek() && !unshown.contains(c) && c.get().isFinishing() && stack.remove(c)) c.destroy();
            }
            Deque<Intent> latest = new ArrayDeque<>();
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) latest.push(i);
            started.addAll(latest);
            Intent next = TestSetup.declared(app, started.poll()); // an undeclared screen is refused, as on a phone
            if (next != null) {
                android.content.pm.ResolveInfo own = app.getPackageManager().resolveActivity(next, 0);
                if (next.getComponent() == null && own != null && own.activityInfo.packageName.equals(app.getPackageName())) {
                    next.setClassName(own.activityInfo.packageName, own.activityInfo.name);
                }
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) { // another app (browser, store, system settings, an installed app) would open it
                    asked = next;
                    Intent shared = next.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class); // a share sheet's content
                    System.out.println("=== leaves the app: " + next + (asksPermission(next) ? " (step allow grants)" : "")
                            + (shared != null ? " sharing " + shared.getExtras() : ""));
                    continue;
                }
                ActivityController<? extends Activity> same = null; // a singleTask screen already open, or a singleTop one on top, gets the intent (a finishing one gets none)
                for (ActivityController<? extends Activity> c : stack) {
                    if (same == null && !unshown.contains(c) && !c.get().isFinishing() && c.get().getClass().getName().equals(next.getComponent().getClassName())) same = c;
                }
                int mode = app.getPackageManager().resolveActivity(next, 0).activityInfo.launchMode;
                if (same != null && (mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP && same == stack.peek())) {
                    boolean onTop = same == stack.peek();
                    while (stack.peek() != same) { // as on a phone, the screens above it close
                        ActivityController<? extends Activity> above = stack.pop();
                        if (unshown.remove(above)) above.destroy(); else above.pause().stop().destroy();
                    }
                    if (onTop) same.pause();
                    same.newIntent(next);
                    if (onTop) same.resume(); else same.restart().resume();
                    shadowOf(Looper.getMainLooper()).idle();
                    continue;
                }
                ActivityController<? extends Activity> prev = unshown.contains(stack.peek()) ? null : stack.peek();
                if (prev != null) prev.pause();
                opened.add(next.getComponent().getClassName());
                start(next, started.isEmpty()); // as on a phone, a screen that a later start covers at once is created once uncovered
                if (prev != null && prev.get().isFinishing()) {
                    stack.remove(prev);
                    prev.stop().destroy();
                } else if (prev != null) {
                    prev.stop();
                }
            } else if (unshown.remove(stack.peek())) {
                stack.peek().setup();
                shadowOf(Looper.getMainLooper()).idle();
            } else if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop().pause();
                last = done.get();
                if (!stack.isEmpty() && !unshown.contains(stack.peek())) {
                    try { // hand its result to the screen that started it for one
                        shadowOf(stack.peek().get()).receiveResult(last.getIntent(), shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                    }
                    stack.peek().restart().resume();
                }
                done.stop().destroy();
            } else {
                return;
            }
        }
    }

    /** Creates the app's own service on its first start or bind (one instance, shared with Robolectric's bound ones) and starts it. */
    private void startService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ResolveInfo own = app.getPackageManager().resolveService(intent, 0);
        if (own == null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            throw new AssertionError("not declared in AndroidManifest.xml, a phone starts no such service: " + intent.getComponent());
        }
        if (own == null || !own.serviceInfo.packageName.equals(app.getPackageName())) return;
        Map<ComponentName, Object> records = records();
        Object record;
        synchronized (records) {
            ComponentName name = new ComponentName(own.serviceInfo.packageName, own.serviceInfo.name);
            record = records.get(name);
            Map<Intent.FilterComparison, Object> bound = record == null ? Map.of() : ReflectionHelpers.getField(record, "binders");
            // Robolectric lists a bind among the started services; the bind itself has run
            if (bound.containsKey(new Intent.FilterComparison(intent)) && binds.add(new Intent.FilterComparison(intent))) return;
            if (record == null) {
                record = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(getClass().getClassLoader(), "org.robolectric.shadows.RealBoundServices$ServiceRecord"),
                        ReflectionHelpers.ClassParameter.from(ComponentName.class, name));
                records.put(name, record);
                ReflectionHelpers.callInstanceMethod(record, "create");
            }
        }
        Service service = ReflectionHelpers.getField(record, "service");
        service.onStartCommand(intent, 0, ++startId);
    }

    /** The running services, by name: Robolectric's real binding keeps them, AppRunner's starts add to them. */
    private static Map<ComponentName, Object> records() {
        Object real = ReflectionHelpers.getField(Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()), "realBoundServices");
        return ReflectionHelpers.getField(real, "records");
    }

    /** Alarms whose time has come go off (each context holds its own AlarmManager: the app's, the screens', the services'). */
    private void fireAlarms() {
        Set<android.content.Context> hosts = new java.util.LinkedHashSet<>(java.util.List.of(RuntimeEnvironment.getApplication()));
        stack.stream().filter(c -> !unshown.contains(c)).forEach(c -> hosts.add(c.get()));
        synchronized (records()) {
            records().values().forEach(r -> hosts.add(ReflectionHelpers.getField(r, "service")));
        }
        for (android.content.Context host : hosts) {
            if (host == null) continue;
            ShadowAlarmManager alarms = shadowOf(host.getSystemService(AlarmManager.class));
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                boolean rtc = a.getType() == AlarmManager.RTC || a.getType() == AlarmManager.RTC_WAKEUP;
                if (a.getTriggerAtMs() <= (rtc ? System.currentTimeMillis() + ahead : SystemClock.elapsedRealtime()) && alarms.getScheduledAlarms().contains(a)) {
                    System.out.println("=== alarm goes off: " + (a.operation != null ? shadowOf(a.operation).getSavedIntent() : a.getTag()));
                    alarms.fireAlarm(a);
                }
            }
        }
    }

    private static boolean asksPermission(Intent intent) {
        return PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())
                || android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(intent.getAction())
                || android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(intent.getAction());
    }

    /** The system's permission screen: the user allows what the app asked for, and the screen that asked gets the answer. */
    private void allow(Activity top) throws Exception {
        if (asked != null && android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(asked.getAction())) { // the preview's "Set wallpaper"
            setWallpaper(asked.getParcelableExtra(android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName.class));
            asked = null;
            return;
        }
        if (asked != null && android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(asked.getAction())) { // notification access: the user turns on the app's listeners
            StringBuilder on = new StringBuilder();
            for (android.content.pm.ResolveInfo r : top.getPackageManager().queryIntentServices(new Intent(android.service.notification.NotificationListenerService.SERVICE_INTERFACE).setPackage(top.getPackageName()), 0)) {
                on.append(on.length() == 0 ? "" : ":").append(new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name).flattenToString());
            }
            android.provider.Settings.Secure.putString(top.getContentResolver(), "enabled_notification_listeners", on.toString());
            asked = null;
            return;
        }
        if (asked != null && asksPermission(asked)) { // the runtime permission dialog, or the all-files access settings screen
            boolean runtime = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction());
            String[] names = runtime ? asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) : new String[]{android.Manifest.permission.MANAGE_EXTERNAL_STORAGE};
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            shadowOf(top).receiveResult(asked, runtime ? Activity.RESULT_OK : Activity.RESULT_CANCELED, !runtime ? null : new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
            asked = null;
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answered) throw new AssertionError("no permission request to allow");
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    /** The last intent for another app (a share sheet, the store, a settings screen), not yet answered by allow. */
    public Intent leftFor() {
        return asked;
    }

    /**
     * The system creates the live wallpaper set and an engine of it for the home screen (not a preview). Robolectric
     * cannot build the system's engine host (its WallpaperManager shadow names a class newer than this SDK), so the
     * engine gets a bare one, not a preview, and is created as the host's attach creates it.
     */
    private void setWallpaper(ComponentName wallpaper) throws Exception {
        Intent bind = new Intent(android.service.wallpaper.WallpaperService.SERVICE_INTERFACE).setComponent(wallpaper);
        android.service.wallpaper.WallpaperService service = Robolectric.buildService(
                Class.forName(wallpaper.getClassName()).asSubclass(android.service.wallpaper.WallpaperService.class), bind).create().get();
        android.service.wallpaper.WallpaperService.Engine engine = service.onCreateEngine();
        Object unsafe = ReflectionHelpers.getStaticField(Class.forName("sun.misc.Unsafe"), "theUnsafe");
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", ReflectionHelpers.callInstanceMethod(unsafe, "allocateInstance",
                ReflectionHelpers.ClassParameter.from(Class.class, Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"))));
        engine.onCreate(engine.getSurfaceHolder());
    }

    /**
     * The native graphics fill their JNI class cache (JniConstants) on first use. When that first use comes from
     * two app threads at once (the image scan decodes pictures on several), a class lookup fails and the native
     * code aborts the JVM ("Class not found: java/nio/..."); filled here first, on the main thread, as a phone's
     * zygote has it filled before any app runs, the race is gone.
     */
    private static void warmGraphics() throws Exception {
        File png = File.createTempFile("warm", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (java.io.FileInputStream in = new java.io.FileInputStream(png)) {
            android.graphics.BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        png.delete();
    }

    /** ButterKnife takes one click per frame; a test that ended before the next frame leaves clicks off for the next. */
    public static void enableClicks() throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, boolean show) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent);
            stack.push(show ? screen.setup() : screen);
            if (!show) unshown.add(screen);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window on top: a showing dialog over the screen, a showing popup over the window it belongs to. */
    private static View window(Activity top) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View under = (d != null && d.isShowing() ? d.getWindow() : top.getWindow()).getDecorView();
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View popup = p != null && p.isShowing() ? p.getContentView().getRootView() : null;
        boolean over = popup != null && ((android.view.WindowManager.LayoutParams) popup.getLayoutParams()).token == under.getWindowToken();
        return over ? popup : under;
    }

    /** The first view on screen with that id name or text, scrolled into the window as a user would. */
    private View reach(Activity top, String key) {
        View v = find(window(top), key, true);
        if (v == null && (v = find(window(top), key, false)) != null) {
            v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        }
        if (v == null) throw new AssertionError("no view on screen for " + key);
        if (!v.getGlobalVisibleRect(new android.graphics.Rect())) throw new AssertionError(key + " is outside the window");
        return v;
    }

    private static boolean visible(View v) {
        return shown(v) && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /**
     * Shown as a phone shows it: it and each parent up to the window visible, or left invisible with an
     * animation on it (a ViewGroup draws such a child and passes it touches: a window that slides in so).
     */
    private static boolean shown(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getVisibility() != View.VISIBLE && c.getAnimation() == null) return false;
        }
        return v.getWindowToken() != null;
    }

    /** Shown and not off to a side of its parent (a ViewPager's other pages); below the fold of a list counts. */
    private static boolean onScreen(View v) {
        if (!shown(v)) return false;
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            View p = (View) c.getParent();
            float left = c.getLeft() + c.getTranslationX() - p.getScrollX();
            if (left + c.getWidth() <= 0 || left >= p.getWidth()) return false;
        }
        return true;
    }

    /** The first view with that id name or text that is in the window now, or (now false) that a scroll brings there. */
    private View find(View v, String key, boolean now) {
        if (now ? !visible(v) : !onScreen(v)) return null;
        if (v.getId() != View.NO_ID && key.equals(name(v))) return v;
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) {
            return v.isClickable() || !(v.getParent() instanceof View) ? v : clickableParent(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key, now);
                if (f != null) return f;
            }
        }
        return null;
    }

    private View clickableParent(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable()) return p;
        }
        return v;
    }

    private String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void show(String step) throws Exception {
        settle();
        if (stack.isEmpty()) {
            System.out.println("=== app closed after " + step);
            return;
        }
        Activity a = stack.peek().get();
        View root = window(a);
        StringBuilder sb = new StringBuilder();
        dump(root, sb, "");
        notifications(a, sb);
        System.out.println("=== " + (shot) + " after " + step + ": " + a.getClass().getSimpleName() + "\n" + sb);
        File dir = new File("target/screens");
        dir.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", shot)))) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        shot++;
    }

    /**
     * Frames are drawn as on a phone until the view animations they start (a list's rows sliding in) have
     * played out (an endless one is not waited for), so the screen print shows what a person sees after
     * the step (at most 3 s on).
     */
    private void settle() {
        for (int t = 0; t < 3000 && !stack.isEmpty(); t += 50) {
            View root = window(stack.peek().get());
            if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
            // the frame's time, which ViewRootImpl sets when it draws (it draws nothing here)
            Object attached = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attached != null) ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            if (!animating(root)) return;
            idle(50);
        }
    }

    private static boolean animating(View v) {
        android.view.animation.Animation a = v.getAnimation();
        if (a != null && !a.hasEnded() && a.getRepeatCount() != android.view.animation.Animation.INFINITE) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (animating(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    private void dump(View v, StringBuilder sb, String indent) {
        if (v instanceof android.webkit.WebView && shown(v) && shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null) {
            // the page it loads: Robolectric's WebView measures 0 by 0 and draws none
            sb.append(indent).append("WebView").append(v.getId() != View.NO_ID ? " #" + name(v) : "").append(": ").append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl()).append('\n');
            return;
        }
        if (!visible(v)) return;
        String id = v.getId() != View.NO_ID ? name(v) : "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(indent).append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id)
                    .append(": ").append(((TextView) v).getText()).append('\n');
        } else if (!id.isEmpty() && (v.isClickable() || !(v instanceof ViewGroup))) {
            sb.append(indent).append(v.getClass().getSimpleName()).append(" #").append(id).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, indent + "  ");
        }
    }

    /** The notifications posted since the last screen, as the phone's shade shows them: their texts (a custom layout's, shown). */
    private void notifications(Activity a, StringBuilder sb) throws java.io.IOException {
        for (android.service.notification.StatusBarNotification n : a.getSystemService(android.app.NotificationManager.class).getActiveNotifications()) {
            android.app.Notification note = n.getNotification();
            if (!posted.add(n.getId() + "@" + note.when)) continue;
            View custom = note.contentView != null ? note.contentView.apply(a.getApplicationContext(), null) : null;
            String text = custom != null ? texts(custom) : " | "
                    + note.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " | " + note.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            if (custom != null) drawNotification(custom, window(a).getWidth(), String.format("%02d-notification-%d.png", shot, n.getId()));
            sb.append("notification ").append(n.getId()).append(": ").append(text.replaceFirst("^ \\| ", "")).append('\n');
        }
    }

    /** Whether the notification has that id, or shows that text (its text, or a text of its custom layout). */
    private static boolean shows(Activity a, android.service.notification.StatusBarNotification n, String key) {
        android.app.Notification note = n.getNotification();
        String text = note.contentView != null ? texts(note.contentView.apply(a.getApplicationContext(), null)) : " | " + note.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
        return key.equals(String.valueOf(n.getId())) || (text + " | ").contains(" | " + key + " | ");
    }

    /** What a phone's keyboard does on its action key: the field's action through its input connection, or the enter key where the field has none. */
    private static void enter(View field) {
        field.requestFocus();
        android.view.inputmethod.EditorInfo info = new android.view.inputmethod.EditorInfo();
        android.view.inputmethod.InputConnection input = field.onCreateInputConnection(info);
        if (input == null) throw new AssertionError(field + " takes no typing");
        int action = info.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        if ((info.imeOptions & android.view.inputmethod.EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                && action != android.view.inputmethod.EditorInfo.IME_ACTION_NONE && action != android.view.inputmethod.EditorInfo.IME_ACTION_UNSPECIFIED) {
            input.performEditorAction(action);
        } else {
            input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
    }

    /** A finger put down and lifted at that fraction of the view's width and height, through the window as a phone's touch screen sends it. */
    private void touch(Activity top, View v, float x, float y) {
        View root = window(top);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float pointX = at[0] + x * v.getWidth(), pointY = at[1] + y * v.getHeight();
        long time = SystemClock.uptimeMillis();
        android.view.MotionEvent press = android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, pointX, pointY, 0);
        root.dispatchTouchEvent(press);
        idle(100);
        android.view.MotionEvent lift = android.view.MotionEvent.obtain(time, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, pointX, pointY, 0);
        root.dispatchTouchEvent(lift);
        press.recycle();
        lift.recycle();
    }

    /** A custom notification layout drawn as the shade shows it, at the screen's width, to target/screens/NAME. */
    private static void drawNotification(View v, int width, String name) throws java.io.IOException {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        if (v.getMeasuredWidth() <= 0 || v.getMeasuredHeight() <= 0) return;
        Bitmap bmp = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.WHITE); // the shade's background
        v.draw(new Canvas(bmp));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target/screens", name))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).length() > 0 ? " | " + ((TextView) v).getText() : "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
