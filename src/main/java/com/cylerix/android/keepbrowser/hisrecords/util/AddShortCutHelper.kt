/*
 * Pins a home-screen shortcut that opens a game through a GameCenter intent, and recovers when
 * shortcut permission is missing. loadIconAndAddShortCut downloads the icon with Glide, caches it
 * in iconBitmap and passes it to addShortCutCompat, which builds the shortcut and records success
 * with LaunchDataMgr. Without permission, result becomes NO_PERMISSSION and a dialog offers to
 * start AllRequest. finishAddShortCut, called afterwards, retries with the cached bitmap and then
 * resets result and shortcutPending.
 */
package com.cylerix.android.keepbrowser.hisrecords.util

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.cylerix.common.dialog.DialogUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.syvitia.android.gamecenter.GameCenter
import com.syvitia.android.gamecenter.GameCenterEnvironment
import com.syvitia.android.gamecenter.manager.LaunchDataMgr
import com.syvitia.android.gamecenter.shortcut.AllRequest
import com.syvitia.android.gamecenter.shortcut.ShortcutPermission
import com.syvitia.android.gamecenter.utils.LauncherIconReceiver
import com.syvitia.android.gamecenter.utils.LogUtil
import com.cylerix.android.keepsecure.R

/**
 * 用于将用户添加的游戏加在系统的快捷方式，在游戏主界面开启权限
 */
class AddShortCutHelper(private val context: Context) {
    private val TAG = AddShortCutHelper::class.java.name!!
    /**
     * Last icon Glide delivered. retryAddShortCut reuses it instead of downloading again, and does
     * nothing while it is null.
     */
    private var iconBitmap: Bitmap? = null

    fun setIconBitmap(bitmap: Bitmap?) {
        iconBitmap = bitmap
    }

    /**
     * Set by loadIconAndAddShortCut and cleared by finishAddShortCut, which retries only while it
     * is true.
     */
    private var shortcutPending: Boolean = false

    /**
     * Set to NO_PERMISSSION only by addShortCutCompat and back to ADD_FAIL only by
     * finishAddShortCut; retryAddShortCut acts only on NO_PERMISSSION.
     */
    private var result: AddShortCutResult = AddShortCutResult.ADD_FAIL

    enum class AddShortCutResult {
        ADD_SUCCESS, ADD_FAIL, NO_PERMISSSION
    }


    /**
     * Taps outside the dialog cannot dismiss it. The confirm button closes it and starts
     * AllRequest, while cancel only closes it.
     */
    fun showOpenPermissionDialog(context: Context) {
        var dialog = DialogUtils.showDialog(context, context.resources.getString(R.string.shortcut_fail_content_txt),
                context.resources.getString(R.string.text_tip), R.string.shortcut_fail_gosetting_btn,
                R.string.text_cancel, { dialog, _ ->
            dialog.dismiss()

            AllRequest(context).start()

        }, { dialog, _ ->
            dialog.dismiss()
        })
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Runs only below API level 29, because hasShortcutPermission always returns true from 29 on,
     * so NO_PERMISSSION is never set there. If permission is now present, it repeats
     * addShortCutCompat with the cached iconBitmap, toasting on failure and, below N_MR1, on
     * success. Otherwise it toasts a no-permission message.
     */
    fun retryAddShortCut(context: Context, gameId: Long, gameName: String, gameIconUrl: String) {
        if (Build.VERSION.SDK_INT < 29) {
            if (result == AddShortCutResult.NO_PERMISSSION) {
                LogUtil.log(TAG, "继续检查")
                if (hasShortcutPermission(context)) {
                    LogUtil.log(TAG, "继续检查，有权限")
                    iconBitmap?.let {
                        val addShortCutSuc = addShortCutCompat(context, gameId, gameName, it)
                        if (!addShortCutSuc) {
                            ToastUtils.showToast(context.getString(R.string.shortcut_fail_title_txt))
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && addShortCutSuc) {
                            ToastUtils.showToast(context.getString(R.string.toast_added))
                        }
                    }
                } else {
                    LogUtil.log(TAG, "继续检查，没权限")
                    ToastUtils.showToast(context.getString(R.string.text_add_shortcut_no_permission))
                }
            }
        }
    }

    fun loadIconAndAddShortCut(context: Context, gameId: Long, gameName: String, gameIconUrl: String) {

        shortcutPending = true

        Glide.with(context)
                .asBitmap()
                .load(gameIconUrl)
                .into(object : Target<Bitmap> {
                    override fun getRequest(): Request? {
                        return null
                    }

                    override fun setRequest(request: Request?) {

                    }

                    // Answers Glide's size query at once with a fixed 192 by 192 pixels. A failed
                    // load calls no further code, so no shortcut is attempted.
                    override fun getSize(cb: SizeReadyCallback) {
                        cb.onSizeReady(192, 192)
                    }

                    override fun onLoadStarted(placeholder: Drawable?) {

                    }

                    override fun removeCallback(cb: SizeReadyCallback) {

                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {

                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onDestroy() {

                    }

                    override fun onStart() {

                    }

                    override fun onStop() {

                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        setIconBitmap(resource)
                        addShortCutCompat(context, gameId, gameName, resource)
                    }

                })
    }

    /**
     * Returns true only when requestPinShortcut accepted the request. It returns false with a
     * toast when pinning is unsupported, and returns false after setting NO_PERMISSSION and
     * showing the dialog when permission is missing.
     */
    @SuppressLint("WrongConstant")
    fun addShortCutCompat(context: Context, gameId: Long, gameName: String, gameIconBitmap: Bitmap): Boolean {

        var shortCutAddSuccess = false

        LogUtil.log(TAG, "addShortCutCompact调用")

        val mSupportShortcut = ShortcutManagerCompat.isRequestPinShortcutSupported(context)
        if (mSupportShortcut) {
            LogUtil.log(TAG, "系统支持快捷方式")
            if (hasShortcutPermission(context)) {
                LogUtil.log(TAG, "快捷方式有权限")
                val builder = GameCenter.Builder()
                builder.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                builder.setGameId(gameId)

                val isTestEnvir = GameCenterEnvironment.getInstance().isTestEnvironment()
                builder.setEnv(if (isTestEnvir) GameCenter.envTest else GameCenter.envProd)

                val intent = builder.buildIntent(context)
                intent.action = "android.intent.action.VIEW"
                val icon = IconCompat.createWithBitmap(gameIconBitmap)
                // The id depends only on the game id, e.g. 42 gives gameCenter_gameId_42, so
                // repeated requests for one game reuse one id.
                val shortcutInfo = ShortcutInfoCompat.Builder(context, "gameCenter_gameId_" + gameId)
                        .setIcon(icon)
                        .setShortLabel(gameName)
                        .setIntent(intent).build()

                val shortcutAdapterIntent = Intent(context, LauncherIconReceiver::class.java)
                shortcutAdapterIntent.putExtra("LAUNCHERICON_GAME_ID", "" + gameId.toString())

                // Request code 0 and an intent that differs only in its String game-id extra make
                // every call share one PendingIntent. FLAG_UPDATE_CURRENT overwrites the extra
                // with the latest id.
                val callbackIntent = PendingIntent.getBroadcast(context, 0, shortcutAdapterIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                val addSuc = ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, callbackIntent.intentSender)

                LogUtil.log(TAG, "快捷方式添加结果为$addSuc")
                if (addSuc) {
                    shortCutAddSuccess = true
                    saveAddSuccess(gameId.toString())
                }
            } else {
                LogUtil.log(TAG, "快捷方式没权限")
                result = AddShortCutResult.NO_PERMISSSION
                showOpenPermissionDialog(context)
            }
        } else {
            LogUtil.log(TAG, "系统不支持快捷方式")
            ToastUtils.showToast(context.getString(R.string.shortcut_fail_title_txt))
        }
        return shortCutAddSuccess

    }

    /**
     * Retries only if a load began since the last call, then resets both flags, so calling it
     * twice in a row does nothing the second time.
     */
    fun finishAddShortCut(context: Context, gameId: Long, gameName: String, gameIconUrl: String) {
        if (shortcutPending) {
            retryAddShortCut(context, gameId, gameName, gameIconUrl)
        }
        result = AddShortCutResult.ADD_FAIL
        shortcutPending = false
    }

    private fun saveAddSuccess(gameId: String) {
        LogUtil.log(TAG, "setAddSuccess")
        LaunchDataMgr.getInstance().addIcon(context, gameId)
    }


    /**
     * 有无创建快捷方式权限
     */
    fun hasShortcutPermission(context: Context): Boolean {
        // Below API level 29, only ShortcutPermission.check results 0 and 2 count as permission;
        // any other value counts as none.
        if (Build.VERSION.SDK_INT >= 29) {
            return true
        } else {
            val permission = ShortcutPermission.check(context)
            return (permission == 0 || permission == 2)
        }
    }

}
