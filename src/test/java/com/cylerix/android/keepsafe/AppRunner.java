package com.cylerix.android.keepsafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher intent under Robolectric and runs the steps given in the system
 * property "steps", separated by ';': tap:ID_OR_TEXT, hold:ID_OR_TEXT (long press), type:ID=TEXT, back,
 * wait:MILLIS, battery:PERCENT (a battery broadcast). Taps reach a showing dialog first; a screen that
 * finishes hands its result to the one that started it. After the start
 * and after each step it prints the visible screen as text and writes target/screens/NN.png.
 * Run: mvn test -Dtest=AppRunner -Dsteps="wait:3000;tap:Agree"
 * Job tests call run(launch, steps) with input they made (launch null goes on from the current screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), System.getProperty("steps", ""));
    }

    /** Runs the steps after starting launch (if not null) and returns the screen on top. */
    public Activity run(Intent launch, String steps) throws Exception {
        if (launch != null) {
            enableClicks();
            // a phone always has an ANDROID_ID (Robolectric leaves it empty); the stub server keys users on it
            android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "apprunner-device");
            start(launch);
            show("start");
        }
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            Activity top = stack.peek().get();
            if (step.equals("back")) {
                top.onBackPressed();
            } else if (step.startsWith("wait:")) {
                // RxJava timers (the splash countdown) run on wall-clock time: wait in real time too
                for (long t = Long.parseLong(step.substring(5)); t > 0; t -= 100) {
                    Thread.sleep(100);
                    idle(100);
                }
            } else if (step.startsWith("tap:") || step.startsWith("hold:")) {
                View v = find(window(top), step.substring(step.indexOf(':') + 1));
                if (v == null) throw new AssertionError("no view " + step);
                if (step.startsWith("tap:")) v.performClick(); else v.performLongClick();
            } else if (step.startsWith("battery:")) {
                // the phone's sticky battery broadcast: level in %, discharging
                top.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(step.substring(8)))
                        .putExtra(BatteryManager.EXTRA_SCALE, 100)
                        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) find(window(top), kv[0])).setText(kv[1]);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            idle(100);
            show(step);
        }
        return stack.peek().get();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        follow();
    }

    /** Starts the activities the current one started, and drops finished ones. */
    private void follow() {
        while (true) {
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                if (stack.isEmpty()) continue;
                try { // hand its result to the screen that started it for one
                    shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                }
                stack.peek().restart().resume();
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) return;
            android.content.pm.ResolveInfo own = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            if (next.getComponent() == null && own != null && own.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                next.setClassName(own.activityInfo.packageName, own.activityInfo.name);
            }
            if (next.getComponent() == null) { // another app (browser, store, system settings) would open it
                System.out.println("=== leaves the app: " + next);
                continue;
            }
            if (!stack.isEmpty()) stack.peek().pause().stop();
            start(next);
        }
    }

    /** ButterKnife takes one click per frame; a test that ended before the next frame leaves clicks off for the next. */
    public static void enableClicks() throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** The showing dialog's window, else the activity's. */
    private static View window(Activity top) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return (d != null && d.isShowing() ? d.getWindow() : top.getWindow()).getDecorView();
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() != View.NO_ID && key.equals(name(v))) return v;
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) {
            return v.isClickable() || !(v.getParent() instanceof View) ? v : clickableParent(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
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
        Activity a = stack.peek().get();
        View root = window(a);
        StringBuilder sb = new StringBuilder();
        dump(root, sb, "");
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

    private void dump(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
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
}
