// Stand-in for the Google Mobile Ads SDK (outside ad service): the full-screen placeholder ad screen.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's full-screen ad screen: a plain placeholder ("Ad") with a
 * "Close" button. Leaving it (Close or back) reports the interstitial closed.
 */
public class AdActivity extends Activity {
    static AdListener showing; // the listener of the interstitial being shown (an intent cannot carry it)
    private AdListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = showing;
        showing = null;
        setContentView(placeholder(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && listener != null) {
            listener.onAdClosed();
        }
    }

    /** The placeholder screen: "Ad" and a "Close" button that finishes the screen (ironSource's stand-in shows it too). */
    public static LinearLayout placeholder(Activity activity) {
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.CENTER);
        screen.setBackgroundColor(Color.WHITE);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.BLACK);
        label.setTextSize(32);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> activity.finish());
        screen.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        screen.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return screen;
    }
}
