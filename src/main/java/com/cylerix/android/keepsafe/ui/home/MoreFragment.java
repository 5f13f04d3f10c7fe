package com.cylerix.android.keepsafe.ui.home;

import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.keepsecure.R;

/**
 * The home screen's "More" tab. MainActivity refreshes it after events and asks it whether the
 * status bar should show the badge dot; this tab has no entries that raise a badge yet.
 */
public final class MoreFragment extends BaseFragment {

    @Override
    public int getCreateViewLayoutId() {
        return R.layout.fragment_main_more;
    }

    public void refreshData() {
    }

    public void refreshBadge() {
    }

    public boolean shouldShowDot() {
        return false;
    }
}
