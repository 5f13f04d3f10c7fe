/*
 * Shows a top-anchored popup that runs a two-second progress fill beside a Lottie animation, then
 * swaps to a static image, a new message and an action button. onCreate calls setupWindow and then
 * setupViews, which wires both buttons and starts the animator; the animator's end listener
 * performs the swap. The action button sends type 5 to NotifySplashActivity and closes the popup,
 * the later button just closes it, and the back key is ignored.
 */
package com.cylerix.android.keepsafe.notification.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.keepsafe.notification.ui.widget.MyProgressBar;
import com.cylerix.android.keepsecure.R;

import app.toolkit.display.DimenUtil;

public class BatteryChargeNotifyActivity extends Activity {

    public View laterButton;

    public MyProgressBar progressBar;

    public View improverButton;

    public ImageView improverImage;

    public LottieAnimationView lottieView;

    public TextView improverText;

    /**
     * Starts in the loading state: progress visible at 0, action button and static image hidden.
     * The action button only becomes tappable once the animator's end listener reveals it.
     */
    public final void setupViews() {
        laterButton = findViewById(R.id.charging_improver_later);
        laterButton.setOnClickListener(v -> finish());

        progressBar = findViewById(R.id.charging_improver_progressbar);
        progressBar.setProgress(0);
        improverButton = findViewById(R.id.charging_improver_improver);
        improverButton.setOnClickListener(view -> openSplash(5));

        progressBar.setVisibility(View.VISIBLE);
        improverButton.setVisibility(View.GONE);

        improverImage = findViewById(R.id.charging_improver_image);
        improverImage.setImageResource(R.drawable.ic_guide_charging_improver_new);
        improverImage.setVisibility(View.GONE);

        lottieView = findViewById(R.id.charging_improver_lottie);
        lottieView.setVisibility(View.VISIBLE);

        improverText = findViewById(R.id.charging_improver_text);
        improverText.setText(R.string.NewPush_BatteryPush6);

        // Runs from 0 to 100 over 2000 ms. With the default accelerate-decelerate interpolator the
        // bar reads 50 at the 1000 ms midpoint and reaches 100 at the end.
        ValueAnimator animator = ObjectAnimator.ofInt(0, 100);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // A parse failure is only logged, which leaves the bar at its last value.
                    progressBar.setProgress(Integer.parseInt(animation.getAnimatedValue().toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(View.GONE);
                improverButton.setVisibility(View.VISIBLE);
                lottieView.setVisibility(View.GONE);
                lottieView.cancelAnimation();
                improverImage.setVisibility(View.VISIBLE);
                improverImage.setImageResource(R.drawable.ic_charging_improver_image);
                try {
                    improverText.setText(getString(R.string.NewPush730_Txt_StarCharge));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Anchors the window to the top, 18 dp narrower than the screen, with wrapped height.
     * FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it instead of
     * being held here.
     */
    public final void setupWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.width = DimenUtil.getScreenWidth() - DimenUtil.dpToPx(18);
        getWindow().setLayout(params.width, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setAttributes(params);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManagerCompat.from(this).cancel(1101);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_charging_improver);
        setupWindow();
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not close this window
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super skips the default back handling, which would
            // otherwise finish the activity.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * If starting the activity throws, the exception is logged and finish is never reached, so the
     * popup stays open.
     */
    public final void openSplash(int type) {
        try {
            Intent intent = new Intent(this, NotifySplashActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("FROM", "battery_saver");
            intent.putExtra("come_from", "optimize");
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
