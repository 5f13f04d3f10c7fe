/*
 * Displays a top-anchored reminder popup whose content is chosen by the integer reminder_type
 * extra. onCreate picks one of two layouts from reminder_ui_type and sizes the window. It then
 * cancels notification 1110 or 1101 and calls bindReminder, which sets text, image and click
 * action for the type and ends in updateMessage; updateMessage fills in live figures and slides
 * the panel in. A two-minute delayed task and the close view both call exitWithAnimation, which
 * slides the panel out and finishes when that animation ends. Action clicks launch
 * NotifySplashActivity before exiting. This activity sets the static SafeApplication.isInitialized
 * flag true after inflating the layout and false in finish.
 */
package com.cylerix.android.keepsafe.notification.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.cylerix.android.keepsafe.SafeApplication;
import com.cylerix.android.keepsecure.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import core.app.shared.feature.notify.data.NotifyDataUtil;
import core.app.shared.feature.notify.data.NotifyTextUtil;
import app.ads.interstitial.PermissionCheckKt;
import app.storage.AppUtils2;
import app.storage.KeyValueStore;
import app.storage.NetworkUtil;
import app.toolkit.display.DimenUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 通知弹窗
 */

public class LocalNotificationActivity extends Activity {
    // view
    public View backgroundView;
    public View reminderClose;
    public TextView contentText;
    public TextView reminderText;
    public ImageView reminderImage;
    public TextView reminderButton;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity. It
     * holds the dismissTask that onCreate posts with a delay.
     */
    public Handler handler = new Handler();
    /**
     * Posted with a 120000 ms delay. When it fires it runs the same animated exit as the close
     * button.
     */
    public Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissActivity(LocalNotificationActivity.this);
        }
    };
    /**
     * Assigned only after onCreate posts dismissTask, so finish can remove that task. It stays
     * null when inflation fails or reminder_type is -1, and finish then skips the removal.
     */
    public WeakReference<Handler> handlerRef;

    /**
     * Static entry shared by dismissTask and the close click; it only forwards to
     * exitWithAnimation.
     */
    public static void dismissActivity(LocalNotificationActivity a) {
        a.exitWithAnimation();
    }

    /**
     * Pins the window to the top, 18 dp narrower than the screen, with wrap-content height.
     * FLAG_NOT_TOUCH_MODAL passes touches outside the popup on to the windows behind it.
     */
    public final void setupWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.width = DimenUtil.getScreenWidth() - DimenUtil.dpToPx(18);
        getWindow().setLayout(params.width, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setAttributes(params);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /**
     * Clears the shared flag and removes the pending auto-dismiss before finishing, so the timer
     * cannot start another exit after the window is already closing. onDestroy removes the same
     * task again directly from handler.
     */
    @Override
    public void finish() {
        SafeApplication.isInitialized = false;
        if (handlerRef != null) {
            Handler notifyHandler = handlerRef.get();
            if (notifyHandler != null) {
                notifyHandler.removeCallbacks(dismissTask);
            }
        }
        super.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An absent extra reads as -1 and selects activity_remind_window; any other value selects
        // activity_remind_window_2. Either layout must supply every id that bindReminder
        // dereferences without a null check. Only reminder_close and tv_content are checked for
        // null.
        int reminderUiType = getIntent().getIntExtra("reminder_ui_type", -1);
        try {
            if (reminderUiType == -1) {
                setContentView(R.layout.activity_remind_window);
            } else {
                setContentView(R.layout.activity_remind_window_2);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            finish();
            return;
        }
        SafeApplication.isInitialized = true;
        setupWindow();
        int reminderType = getIntent().getIntExtra("reminder_type", -1);
        // Types 10 and above, such as 15, clear notification 1110; lower types, including -1,
        // clear 1101.
        if (reminderType >= 10) {
            NotificationManagerCompat.from(this).cancel(1110);
        } else {
            NotificationManagerCompat.from(this).cancel(1101);
        }
        // bindReminder still runs for type -1: it hits the default case, and updateMessage only
        // starts the slide-in before the finish below.
        bindReminder(reminderType);
        if (reminderType == -1) {
            finish();
            return;
        }
        handlerRef = new WeakReference<>(handler);
        // Dismiss automatically after two minutes
        handler.postDelayed(dismissTask, 120000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(dismissTask);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not close this window
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the text set by bindReminder with live figures for types 0, 2, 7 and 8; other types
     * keep their bound text. For 0, 2 and 7 the figure is inserted into the sentence and also
     * passed as changeText, so it is highlighted in #E85454. Type 8 instead builds its own
     * coloured span into contentText. Every call ends by starting the slide-in of backgroundView.
     */
    public final void updateMessage(int type) {
        String content = null;
        String changeText = null;
        String frontText = null;
        if (type == 0) {
            float cpuTemperature = NotifyDataUtil.getCpuTemperature(this);
            // An invalid reading falls back to NewPush_CPUPush2 with no figure. content then stays
            // null, so changeText is empty and the plain setText branch is used.
            if (NotifyTextUtil.isValidTemperature(cpuTemperature)) {
                content = NotifyDataUtil.formatTemperature(this, cpuTemperature);
                frontText = getString(R.string.NewPush_CPUPush1, content);
            } else {
                frontText = getString(R.string.NewPush_CPUPush2);
            }
            changeText = content;
        } else if (type == 2) {
            int percent = NotifyTextUtil.getMemoryPercent(this);
            // A percent of 0 counts as unavailable and shows NewPush_PhoneboostPush5 without a
            // number. Otherwise, for example, 73 becomes "73%", and String.valueOf is the fallback
            // if formatting throws.
            if (percent != 0) {
                try {
                    content = String.format(Locale.getDefault(), "%d", percent) + "%";
                } catch (Exception e) {
                    content = String.valueOf(percent) + "%";
                }
                frontText = getString(R.string.NewPush_PhoneboostPush2, content);
            } else {
                frontText = getString(R.string.NewPush_PhoneboostPush5);
            }
            changeText = content;
        } else if (type == 7) {
            long lastCleanTime = NotifyDataUtil.getLastCleanTime(this);
            long boostDays;
            // Whole days since the last recorded clean, or since the base time when no clean is
            // stored (0). Both are in seconds, divided by 86400 and truncated, so 200000 s ago
            // gives 2 days.
            if (lastCleanTime == 0) {
                boostDays = (System.currentTimeMillis() / 1000 - NotifyDataUtil.getBaseTime(this)) / 86400;
            } else {
                boostDays = (System.currentTimeMillis() / 1000 - NotifyDataUtil.getLastCleanTime(this)) / 86400;
            }
            // A zero or negative day count, for a time within the last day or in the future, is
            // raised to 1.
            if (boostDays <= 0) {
                boostDays = 1;
            }
            if (boostDays == 1) {
                content = boostDays + getString(R.string.Home_Bottom_Tittle_Day);
            } else {
                content = boostDays + getString(R.string.Home_Bottom_Tittle_Day);
            }
            frontText = getString(R.string.NewPush_PhoneboostPush4, content);
            changeText = content;
        } else if (type == 8) {
            // flowSize defaults to 0 bytes, and isMonth chooses the monthly or daily sentence.
            long dataSize = getIntent().getLongExtra("flowSize", 0L);
            boolean isMonth = getIntent().getBooleanExtra("isMonth", false);
            String size = AppUtils2.formatFileSize(dataSize);
            if (isMonth) {
                frontText = getString(R.string.Push_V3_MonthlyTraffic_txt, size);
            } else {
                frontText = getString(R.string.Push_V3_DailyTraffic_txt, size);
            }
            SpannableString spannableString1 = new SpannableString(frontText);
            if (!TextUtils.isEmpty(size)) {
                // Colours only the first occurrence of the formatted size. If the sentence does
                // not contain it, no span is set.
                int indexTime = frontText.indexOf(size);
                if (indexTime > -1) {
                    spannableString1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.notification_red)), indexTime, indexTime + size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (contentText != null) {
                contentText.setText(spannableString1);
            }
            // reminderText gets a fixed caption. changeText is still null for this type, so it is
            // set below without highlighting.
            frontText = getString(R.string.Push_V3_UsingData_txt);
        }
        if (!TextUtils.isEmpty(frontText)) {
            if (!TextUtils.isEmpty(changeText)) {
                NotifyTextUtil.setHighlightText(reminderText, frontText.toString(), changeText, "#E85454");
            } else {
                reminderText.setText(frontText);
            }
        }
        slideFadeIn(backgroundView, 300);
    }


    /**
     * For types 0 to 7 on MIUI, logs MIUI_show_bg_push to Firebase Analytics when the SDK is above
     * 28 or the background-pop check fails. It then looks up the views and applies the per-type
     * text, image, click action and NotifyDataUtil shown-marker, and always ends with
     * updateMessage. Types without a case, such as -1 or 9 to 14, keep the layout's own text and
     * image and get no click action.
     */
    public final void bindReminder(final int type) {
        if (type >= 0 && type <= 7) {
            if (Build.VERSION.SDK_INT > 28 || !PermissionCheckKt.isBackgroundPopAllowed(this)) {
                if (AppUtils2.isMiui()) {
                    FirebaseAnalytics.getInstance(this).logEvent("MIUI_show_bg_push", null);
                }
            }
        }
        backgroundView = findViewById(R.id.notification_background);
        reminderClose = findViewById(R.id.reminder_close);
        if (reminderClose != null) {
            reminderClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissActivity(LocalNotificationActivity.this);
                }
            });
        }
        contentText = findViewById(R.id.tv_content);
        reminderText = findViewById(R.id.reminder_text);
        reminderImage = findViewById(R.id.reminder_image);
        reminderButton = findViewById(R.id.reminder_button);
        // Each case except 8 and 15 records a shown-marker. Types 3 and 4 share the battery
        // marker, while types 5 and 6 share text but record different markers.
        switch (type) {
            case 0:
                reminderText.setText(R.string.NewPush_CPUPush3);
                reminderButton.setText(R.string.Home_Cooldown);
                reminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSplashFromSource(11, "cpu_cooler", "notice", type);
                    }
                });
                reminderImage.setImageResource(R.drawable.ic_reminder_cpu);
                NotifyDataUtil.markCpuReminderShown(this);
                break;
            // Types 1 and 2 open the same destination, type 1 with source phone_boost, but differ
            // in text and marker.
            case 1:
                reminderText.setText(getString(R.string.NewPush_PhoneboostPush3));
                reminderButton.setText(R.string.NewPush_CPUPush4);
                reminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSplashFromSource(1, "phone_boost", "notice", type);
                    }
                });
                reminderImage.setImageResource(R.drawable.ic_reminder_boost);
                NotifyDataUtil.markBoostReminderShown(this);
                break;
            case 2:
                reminderText.setText(R.string.NewPush_PhoneboostPush1);
                reminderButton.setText(R.string.NewPush_CPUPush5);
                reminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSplashFromSource(1, "phone_boost", "notice", type);
                    }
                });
                reminderImage.setImageResource(R.drawable.ic_reminder_boost);
                NotifyDataUtil.markResidualReminderShown(this);
                break;
            case 3:
                reminderText.setText(R.string.NewPush_BatteryPush4);
                reminderButton.setText(R.string.NewPush_BatteryPush2);
                reminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSplashFromSource(5, "battery_saver", "notice", type);
                    }
                });
                reminderImage.setImageResource(R.drawable.ic_reminder_battery);
                NotifyDataUtil.markBatteryReminderShown(this);
                break;
            case 4:
                reminderText.setText(R.string.NewPush_LowBatteryPush);
                reminderButton.setText(R.string.NewPush_BatteryPush2);
                reminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSplashFromSource(5, "battery_saver", "notice", type);
                    }
                });
                reminderImage.setImageResource(R.drawable.ic_reminder_battery);
                NotifyDataUtil.markBatteryReminderShown(this);
                break;
            case 5:
                reminderText.setText(R.string.NewPush_JunkFilesPush);
                reminderButton.setText(R.string.CleanUp);
                reminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSplashShowType(2, "notice", type);
                    }
                });
                reminderImage.setImageResource(R.drawable.ic_reminder_clean);
                NotifyDataUtil.markJunkReminderShown(this);
                break;
            case 6:
                reminderText.setText(R.string.NewPush_JunkFilesPush);
                reminderButton.setText(R.string.CleanUp);
                reminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSplashShowType(2, "notice", type);
                    }
                });
                reminderImage.setImageResource(R.drawable.ic_reminder_clean);
                NotifyDataUtil.markResidualFileReminderShown(this);
                break;
            case 7:
                reminderText.setText(R.string.NewPush_JunkFilesPush2);
                reminderButton.setText(R.string.NewPush_JunkFilesPush3);
                reminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Connectivity is checked at click time: type 3 when connected, type 0
                        // when offline. Case 15 uses the same rule.
                        if (NetworkUtil.isConnected(LocalNotificationActivity.this)) {
                            openSplashShowType(3, "notice", type);
                        } else {
                            openSplashShowType(0, "notice", type);
                        }
                    }
                });
                reminderImage.setImageResource(R.drawable.ic_reminder_security);
                NotifyDataUtil.markSafeScanReminderShown(this);
                break;
            // A stored AUTO_SCAN_RESULT_SIZE of 0 shows the healthy message. Any other count is
            // passed as a string argument, so 3 fills Notification_SafeDetection with "3". No
            // shown-marker is recorded for this type.
            case 15:
                int lastResult = KeyValueStore.getInstance().getInt("AUTO_SCAN_RESULT_SIZE");
                String showTxt;
                if (lastResult == 0) {
                    showTxt = getString(R.string.Safety_Healthy);
                } else {
                    showTxt = getString(R.string.Notification_SafeDetection, String.valueOf(lastResult));
                }
                reminderText.setText(showTxt);
                reminderButton.setText(R.string.Home_WhatsAppArrangement_View);
                reminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NetworkUtil.isConnected(LocalNotificationActivity.this)) {
                            openSplashShowType(3, "notice", type);
                        } else {
                            openSplashShowType(0, "notice", type);
                        }
                    }
                });
                reminderImage.setImageResource(R.drawable.ic_reminder_security);
                break;
            // No button for this type: the whole background view becomes the click target. It
            // reads isMonth again at click time and picks type 14 when true and 13 otherwise.
            case 8:
                reminderButton.setVisibility(View.GONE);
                reminderImage.setImageResource(R.drawable.ic_mobile_data);
                backgroundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getIntent().getBooleanExtra("isMonth", false)) {
                            openSplashShowType(14, "notice", type);
                        } else {
                            openSplashShowType(13, "notice", type);
                        }
                    }
                });
                break;
            default:
                break;
        }
        updateMessage(type);
    }

    /**
     * Slides the view down from one own-height above its resting place while fading from
     * transparent to opaque. Both parts share the set's duration and interpolator, and fillAfter
     * keeps the end state.
     */
    public final void slideFadeIn(View view, long duration) {
        view.setVisibility(View.INVISIBLE);
        TranslateAnimation in1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation in2 = new AlphaAnimation(.0f, 1.0f);
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.setDuration(duration);
        set.addAnimation(in1);
        set.addAnimation(in2);
        view.setAnimation(set);
        view.startAnimation(set);
    }

    /**
     * Mirrors slideFadeIn: moves the view up by its own height, with a fade only when useAlpha is
     * true. The listener's onAnimationEnd is how callers learn the exit is complete.
     */
    public final void slideFadeOut(View view, long duration,
                                   boolean useAlpha, Animation.AnimationListener listener) {
        view.setVisibility(View.INVISIBLE);
        TranslateAnimation out1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.setDuration(duration);
        if (useAlpha) {
            AlphaAnimation out2 = new AlphaAnimation(1.0f, 0f);
            set.addAnimation(out2);
        }
        set.addAnimation(out1);
        set.setAnimationListener(listener);
        view.setAnimation(set);
        view.startAnimation(set);
    }

    /**
     * Passes the destination type, the originating reminder type as showType, and a
     * come_start_time stamp, but no FROM extra. FLAG_ACTIVITY_NEW_TASK is set, and the popup is
     * closed by the animated exit, so finish comes about 300 ms after the launch.
     */
    public void openSplashShowType(int type, String fromTxt, int showType) {
        Intent intent = new Intent(this, NotifySplashActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("showType", showType);
        intent.putExtra("come_from", fromTxt);
        intent.putExtra("come_start_time", System.currentTimeMillis());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        exitWithAnimation();
    }

    /**
     * Like openSplashShowType, but adds the FROM source extra and no start-time stamp.
     */
    public void openSplashFromSource(int type, String source, String fromTxt, int showType) {
        Intent intent = new Intent(this, NotifySplashActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("showType", showType);
        intent.putExtra("FROM", source);
        intent.putExtra("come_from", fromTxt);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        exitWithAnimation();
    }

    /**
     * Defers finish to the end of the 300 ms slide-out. finish then removes any pending two-minute
     * dismiss task.
     */
    public final void exitWithAnimation() {
        slideFadeOut(backgroundView, 300, true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
