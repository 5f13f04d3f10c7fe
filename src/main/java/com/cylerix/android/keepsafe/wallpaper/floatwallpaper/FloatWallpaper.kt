package com.cylerix.android.keepsafe.wallpaper.floatwallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.wallpaper.WallpaperCompleteActivity

/**
 * The app's live wallpaper ("boost wallpaper"). The entries that offer it record where the user
 * came from (pending mode: 2 safety level, 3 after the storage permission, 4 Features tab) and
 * open the system's live-wallpaper preview for this service. Once the user sets it there, its engine
 * opens the completion page.
 */
class FloatWallpaper : WallpaperService() {

    override fun onCreateEngine(): Engine = SolidEngine()

    inner class SolidEngine : Engine() {
        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Set as the phone's wallpaper (not its preview) after an entry offered it: the completion page, once.
            if (!isPreview && pendingMode != 0) {
                pendingMode = 0
                startActivity(Intent(this@FloatWallpaper, WallpaperCompleteActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            draw(holder)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) draw(surfaceHolder)
        }

        private fun draw(holder: SurfaceHolder) {
            val canvas = try { holder.lockCanvas() } catch (e: Exception) { null } ?: return
            try {
                canvas.drawColor(Color.parseColor("#FF1A6DFF"))
            } finally {
                holder.unlockCanvasAndPost(canvas)
            }
        }
    }

    companion object {
        @JvmStatic
        var pendingMode = 0
            private set

        @JvmStatic
        fun setPendingMode(mode: Int) {
            pendingMode = mode
        }

        /** Opens the preview of this live wallpaper, where the user sets it. */
        @JvmStatic
        fun openLivePicker(activity: Activity) {
            EventTracker.logEvent("Wallpaper_Picker_Open", pendingMode.toString())
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(activity, FloatWallpaper::class.java))
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                activity.startActivity(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))
            }
        }

        @JvmStatic
        fun applyWallpaper(activity: Activity) = openLivePicker(activity)
    }
}
