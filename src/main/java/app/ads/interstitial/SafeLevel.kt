/*
 * Builds a safety rating from three settings worth 30 points each and maps the total to a low,
 * middle or high label. The checks are notification cleaning (listener permission plus the
 * switch), background auto-start (either unsupported or allowed), and the download reminder flag
 * being unset. Only 0, 30, 60 or 90 can result, so 0 and 30 read low, 60 reads middle, and 90
 * reads high. For example, notification cleaning on, auto-start unsupported and the flag set gives
 * 60, which is middle.
 */
package app.ads.interstitial

import android.content.Context

import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.PermissionsHelper

import app.base.AppContextHolder

import app.storage.KeyValueStore

class SafeLevel {
    companion object {
        fun getSafeLevelText(context: Context): String {
            //1、通知栏清理及拦截 30 2、省电项 30 3、拦截安装的APK  30
            var level = 0
            // The permission check uses the app-wide context, not the context passed in.
            if (PermissionsHelper.hasPermission(AppContextHolder.getInstance().getContext(), "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE") && KeyValueStore.getInstance().getBoolean("notification_clean_switch_on", false)) {
                level += 30
            }
            val allowAutoStart = KeyValueStore.getInstance().getBoolean("background_auto_start_is_allowed", false)
            // A device without auto-start support gets the points as if auto-start were allowed.
            if (!AutoStartChecker.isAutoStartSupported() || allowAutoStart) {
                level += 30
            }
            if (!KeyValueStore.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)) {
                level += 30
            }

            var text = context.getString(R.string.safelevel_txt_low)
            if (level in 0..30) {
                text = context.getString(R.string.safelevel_txt_low)
            } else if (level in 31..60) {
                text = context.getString(R.string.safelevel_txt_middle)
            } else if (level in 61..120) {
                text = context.getString(R.string.safelevel_txt_high)
            }
            return text
        }
    }

}
