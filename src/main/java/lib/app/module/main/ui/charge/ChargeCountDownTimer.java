package lib.app.module.main.ui.charge;

import android.os.CountDownTimer;

import com.cylerix.android.keepsafe.ui.charge.PowerMsgActivity;
import com.cylerix.android.keepsecure.R;

import app.storage.KeyValueStore;

/**
 * Trickle-charge countdown on the charging screen once the level is full: the remaining time is
 * kept in "charge_count_down" on each tick so a reopened screen resumes it, and -1 is stored when
 * it ends.
 */
public class ChargeCountDownTimer extends CountDownTimer {
    private final PowerMsgActivity activity;

    public ChargeCountDownTimer(PowerMsgActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        KeyValueStore.getInstance().putLong("charge_count_down", millisUntilFinished);
        if (activity.chargeTime != null) {
            activity.chargeTime.setText(activity.getString(R.string.ChargeProtection_Minutes, (int) Math.ceil(millisUntilFinished / 60000.0)));
        }
    }

    @Override
    public void onFinish() {
        KeyValueStore.getInstance().putLong("charge_count_down", -1L);
    }
}
