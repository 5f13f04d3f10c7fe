package com.cylerix.android.keepsafe.ui.security;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.cylerix.android.keepsafe.service.RiskFile;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J31: the risk-file list opened with no risk files shows its empty ("all clear") view. */
@RunWith(RobolectricTestRunner.class)
public class RiskFileActivityTest {
    @Test
    public void emptyListShowsEmptyView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiskFileActivity.class)
                .putExtra(RiskFileActivity.EXTRA_KEY_FROM, 1)
                .putExtra(RiskFileActivity.EXTRA_KEY_LIST, new ArrayList<RiskFile>());
        RiskFileActivity activity = Robolectric.buildActivity(RiskFileActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.getEmptyLayout().getVisibility());
    }
}
