/*
 * Checks what the countdown timer posts on the RxBus: each tick sends its time left marked not
 * running, and the finish sends 0 marked running. Ticks and the finish are called directly, so no
 * real time passes.
 */
package com.cylerix.android.keepsafe.lock.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.cylerix.android.keepsafe.command.CountDownCommand;
import com.pelrivik.android.base.RxBus;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ticks post "not running" with the time left; only the finish posts "running" with 0. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountDownTimerUtilsTest {
    @Test
    public void finishIsTheOnlyPostMarkedRunning() {
        List<String> seen = new ArrayList<>();
        // The subscription records each command as "duration:running", so the order and the values
        // can be checked in one string.
        Disposable d = RxBus.getInstance().toObservable(CountDownCommand.class)
                .subscribe(c -> seen.add(c.getDuration() + ":" + c.isRunning()));
        // A 60000 ms total with 1000 ms steps; the tick values below are passed in by hand.
        CountDownTimerUtils timer = new CountDownTimerUtils(60000L, 1000L);
        timer.onTick(59000L);
        timer.onTick(1000L);
        timer.onFinish();
        // Disposed before the assertion so no later post on the shared bus is recorded.
        d.dispose();
        // Two ticks then the finish give 59000 and 1000 not running, then 0 running.
        assertEquals("[59000:false, 1000:false, 0:true]", seen.toString());
    }
}
