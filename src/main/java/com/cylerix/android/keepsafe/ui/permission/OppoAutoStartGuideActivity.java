package com.cylerix.android.keepsafe.ui.permission;

import com.cylerix.android.keepsecure.R;

/** Auto-start guide for OPPO phones; the same screen with OPPO's path to the switch. */
public class OppoAutoStartGuideActivity extends HWAutoStartGuideActivity {

    @Override
    protected int getGuideText() {
        return R.string.Selfstarting_SelfstartingPermissionOPPO;
    }
}
