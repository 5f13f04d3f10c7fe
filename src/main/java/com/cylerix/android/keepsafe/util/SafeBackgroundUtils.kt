/*
 * Checks whether the app is limited from running in the background or from showing floating
 * windows, and if so asks the user to confirm through a dialog. Choosing "not sure" opens the
 * permission settings and then overlays a floating hint, so the calls run in the order
 * showPermissionConfirm, showFloatWindowDelayed, showFloatWindow. Confirming closes the dialog and
 * stores a flag in the key-value store.
 */
package com.cylerix.android.keepsafe.util

import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import app.base.AppContextHolder
import app.storage.AppUtils2
import app.storage.KeyValueStore
import app.ads.interstitial.openPermissionSettings
import com.cylerix.android.keepsafe.ui.dialog.PermissionUserConfirmDialog
import com.cylerix.android.keepsafe.widget.FloatWindow

class SafeBackgroundUtils {
    companion object {
        fun showPermissionConfirm(activity: AppCompatActivity){
            var isFloatRestricted:Boolean = false
            // A background restriction counts only on API 21 and above; below that, or when there
            // is none, the floating-window restriction alone decides whether the dialog appears.
            if (AppUtils2.isBackgroundRestricted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isFloatRestricted =  true
            } else if (AppUtils2.isFloatRestricted()) {
                isFloatRestricted =  true
            }

            if((isFloatRestricted)){
                val dialog = PermissionUserConfirmDialog()
                dialog.setConfirmDescription()
                // The dialog is not dismissed on this path, so it may still be present when the
                // user returns from settings.
                dialog.notSureAction = {
                    showFloatWindowDelayed(activity)
                }

                // Stores true under open_background_pop_permission; nothing in this method reads
                // that key back.
                dialog.confirmAction = {
                    dialog.dismissAllowingStateLoss()
                    KeyValueStore.getInstance().putBooleanMmkv("open_background_pop_permission", true)
                }
                // Only show while the activity is still alive
                if (!dialog.isVisible && activity.supportFragmentManager != null && !activity.isFinishing){
                    dialog.show(activity.supportFragmentManager,"123")
                }
            }


        }

        /**
         * Can also be called directly to skip the dialog and go straight to settings plus the
         * hint.
         */
        fun showFloatWindowDelayed(activity: AppCompatActivity){
            openPermissionSettings(activity)
            // Show the floating hint after the settings screen has opened
            AppContextHolder.postDelayed({
                showFloatWindow(activity)
            }, 500)

        }

        /**
         * Public so the hint can be shown on its own without opening settings first.
         */
        fun showFloatWindow(activity: AppCompatActivity){
            FloatWindow.showPermissionBackPop(activity)
        }
    }
}
