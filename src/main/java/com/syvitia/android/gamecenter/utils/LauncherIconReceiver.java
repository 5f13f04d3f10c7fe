package com.syvitia.android.gamecenter.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;

/**
 * Called by the launcher once the user has pinned a game's shortcut (LAUNCHERICON_GAME_ID).
 */
public class LauncherIconReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log("LauncherIconReceiver", "pinned: " + intent.getStringExtra("LAUNCHERICON_GAME_ID"));
        ToastUtils.showToast(R.string.toast_added);
    }
}
