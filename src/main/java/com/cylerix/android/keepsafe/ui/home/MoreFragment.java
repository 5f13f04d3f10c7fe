package com.cylerix.android.keepsafe.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylerix.android.keepsecure.R;

import app.base.android.common.PermissionFragment;
import app.storage.KeyValueStore;

/**
 * The home screen's "More" tab: settings (with language and about), feedback, the ignore list, the
 * Lucky pick and the safety level. MainActivity refreshes it after events and asks it whether the
 * status bar should show the badge dot; the "about" row shows a dot while an update is waiting.
 */
public final class MoreFragment extends PermissionFragment {

    static final String SETTING = "com.cylerix.android.keepsafe.ui.setting.Setting120Activity";
    static final String ABOUT = "com.cylerix.android.keepsafe.ui.setting.AboutActivity";
    static final String FEEDBACK = "com.cylerix.android.keepsafe.ui.setting.FeedbackActivity";
    static final String IGNORE_LIST = "com.cylerix.android.keepsafe.ui.setting.IgnoreListActivity";
    static final String LUCKY = "com.cylerix.android.keepsafe.ui.home.LuckyActivity";
    static final String SAFE_LEVEL = "com.cylerix.android.keepsafe.ui.simple.SafeLevelActivity";

    @Override
    public int getCreateViewLayoutId() {
        return R.layout.fragment_main_more;
    }

    @Override
    public void onCreated(View view, Bundle savedInstanceState) {
        hideTitleBar();
        bind(view, R.id.layout_more_setting, SETTING, "More_Setting_Click");
        bind(view, R.id.layout_more_about, ABOUT, "More_About_Click");
        bind(view, R.id.layout_more_feedback, FEEDBACK, "More_Feedback_Click");
        bind(view, R.id.layout_more_ignore, IGNORE_LIST, "More_IgnoreList_Click");
        bind(view, R.id.layout_more_lucky, LUCKY, "More_Lucky_Click");
        bind(view, R.id.layout_more_safe_level, SAFE_LEVEL, "More_SafeLevel_Click");
        refreshBadge();
    }

    private void bind(View root, int id, String target, String event) {
        View row = root.findViewById(id);
        if (row != null) {
            row.setOnClickListener(v -> {
                trackEvent(event);
                startActivity(new Intent().setClassName(v.getContext(), target));
            });
        }
    }

    @Override
    public void refreshData() {
        refreshBadge();
    }

    public void refreshBadge() {
        View dot = getView() == null ? null : getView().findViewById(R.id.iv_more_update_dot);
        if (dot != null) {
            dot.setVisibility(shouldShowDot() ? View.VISIBLE : View.GONE);
        }
    }

    /** True while a newer version is known (show_update_tip, set by the update check). */
    public boolean shouldShowDot() {
        return KeyValueStore.getInstance().getBoolean("show_update_tip", false);
    }
}
