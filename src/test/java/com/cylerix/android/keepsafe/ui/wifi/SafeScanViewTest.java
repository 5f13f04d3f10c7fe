/*
 * Builds the scan view in code inside a bare FragmentActivity and registers a callback that
 * records every call as a string. It then taps the second row and go-on and checks that exactly
 * these two calls arrived, in order, both with type 5.
 */
package com.cylerix.android.keepsafe.ui.wifi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import com.cylerix.android.keepsecure.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;

/** The Wi-Fi scan list: go-on carries the type of the row the user picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeScanViewTest {

    @Test
    public void goOnSendsThePickedRowsType() {
        TestSetup.screens();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Passing a null attribute set means the view gets no XML attributes.
        SafeScanView view = new SafeScanView(activity, null);
        // The recorded calls keep their order, so the list comparison checks both the sequence and
        // the type values.
        List<String> calls = new ArrayList<>();
        view.setOnScanCallBack(new SafeScanView.ScanCallback() {
            @Override
            public void onItemClick(int type) {
                calls.add("item " + type);
            }

            @Override
            public void onGoOn(int type) {
                calls.add("go on " + type);
            }

            @Override
            public void onClose() {
                calls.add("close");
            }
        });
        // The expected list ties rl_item_2 to type 5, and go-on must then report the same 5.
        view.findViewById(R.id.rl_item_2).performClick();
        view.findViewById(R.id.btn_go_on).performClick();
        assertEquals(List.of("item 5", "go on 5"), calls);
    }
}
