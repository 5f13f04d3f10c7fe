/*
 * Shows the user's saved games in a three-column grid with a trailing "add" tile, plus live RAM
 * usage, a periodically refreshed network latency reading and a notification do-not-disturb
 * switch. Games come from GameDaoHelper on an IO thread: uninstalled entries are pruned, and on
 * first use the list is seeded from a cached "game_list" of package names. Launching a game needs
 * usage-stats permissions. If they are missing, the tapped game is held in pendingGame, a guide
 * dialog sends the user to settings, and onResume launches it once the permissions are present.
 * Both permission flows can start a one-second Timer running PermissionCheckTask, which stops
 * itself and relaunches this activity when the permission appears; onResume also cancels that
 * timer, so polling only lasts while the user is away.
 */
package com.cylerix.android.keepsafe.ui.game

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.cylerix.android.keepclean.adapter.holder.GameItemHolder
import com.cylerix.android.keepsafe.data.local.helper.GameDaoHelper
import com.cylerix.android.keepsafe.data.model.GameModel
import com.cylerix.android.keepsafe.data.net.model.GameListModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.GameAccelerateGuide2Dialog
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepsafe.ui.setting.FeedbackActivity
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper

import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import app.storage.AppUtils2
import com.pelrivik.android.base.utils.BitmapUtils
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.util.ToastUtils
import app.config.AppCache2
import shared.apps.android.safe.app.UsagePermissionEvent
import shared.apps.android.safe.widget.MorePopupWindow
import app.ui.dialog.AccelerateGuideDialog
import app.ads.interstitial.AutoStartChecker
import app.ads.interstitial.FileSizeCalculator
import app.ads.interstitial.PingHelper
import app.ads.interstitial.addGameShortcut
import app.ads.interstitial.getAccessNotificationsName
import app.ads.interstitial.getUsageStatsMissingPermissions
import app.ads.interstitial.getUsageStatsPermissionList
import app.ads.interstitial.isBackgroundPopAllowed
import app.game.adapter.GameAdapter
import app.game.dialog.GameAccelerateGuideDialog

import java.util.Timer
import java.util.TimerTask

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_game_accelerate_layout.*

/**
 * 游戏加速
 */
class GameAccelerateActivity: BaseActivity(), MorePopupWindow.OnMenuClickListener, GameItemHolder.OnGameItemClickListener {
    companion object{
        /**
         * Package name of the sentinel tile that loadGames appends last; onItemClick compares
         * against it to tell the "add game" tile from real games.
         */
        private const val GAME_ADD = "GAME_ADD"
    }

    // Game the user tapped while usage-stats permissions were missing; onResume launches it and
    // clears it once getUsageStatsMissingPermissions returns empty.
    private var pendingGame: GameModel? = null
    private var daoHelper: GameDaoHelper? = null
    // Set when the usage-access settings screen is opened. PermissionCheckTask only relaunches
    // this activity while it is still true, and onResume resets it to false.
    private var jumpToSetting : Boolean = false
    private var adapter: GameAdapter? = null
    // Non-null only while permission polling runs; startPolling does nothing if a timer already
    // exists, so at most one PermissionCheckTask is scheduled at a time.
    private var timer: Timer? = null
    var permissionDialog: PermissonSingleDialog? = null
    private var pingHelper: PingHelper? = null
    private var moreWindow: MorePopupWindow? = null
    private var guideDialog: GameAccelerateGuide2Dialog?=null
    // Read from the launch intent; when true, initData opens the usage-permission guide shortly
    // after start.
    private var needOpenPermission = false


    override fun getLayoutId(): Int {
        return R.layout.activity_game_accelerate_layout
    }

    override fun initView(bundle: Bundle?) {
        AppCache2.isSkip = true
        trackEvent("Gameturbo_Mainpage_Show")
        trackEvent("Sum_GameTurbo_Use")
        initTitleBar()
        titleBar.setSubPageTitle(R.string.GameAcceleration_Name)
        titleBar.setPageRightBtn(this, R.drawable.ic_menu, -1)
        // Three columns.
        val layoutManager = GridLayoutManager(this, 3)
        adapter = GameAdapter()
        recyclerview?.layoutManager = layoutManager
        calculateItemWidth(3)
        recyclerview?.adapter = adapter
    }

    override fun initData() {
        needOpenPermission = intent.getBooleanExtra(
            "is_need_open_permission",
            false
        )
        // The value is shown with a percent sign.
        val cpu = FileSizeCalculator.getInstance().getRamUsage(false, true)
        tv_ram?.text = "$cpu%"

        // Starts latency updates right away; they are stopped in onStop when finishing and again
        // in onDestroy.
        initPingHelper()

        daoHelper = GameDaoHelper()

        // Runs asynchronously, so the grid fills after initData returns.
        loadGames()

        val switchChecked = KeyValueStore.getInstance().getBoolean("game_accelerate_noti_clean_switch_on", false)
        // The switch reflects only the stored flag here; onResume re-reads the same key so changes
        // made while away show up.
        switch_note.isChecked = switchChecked

        if (needOpenPermission) {
            // Delayed by 200 ms and re-posted to the UI thread. The isFinishing check skips
            // showing the dialog if the activity is closing by then.
            AppContextHolder.postDelayed({
                runOnUiThread {
                    if (!isFinishing) {
                        val gson = KeyValueStore.getInstance().getString("game_model_package_name",null)
                        // A stored package name, if any, is resolved back to a saved game so it
                        // launches after the permission is granted; the key is cleared afterwards
                        // so the restore happens only once.
                        if (gson != null && gson.isNotEmpty()){
                            val fromJson = daoHelper?.queryForPackageName(gson)
                            pendingGame = fromJson
                        }
                        showGuideDialog()
                        KeyValueStore.getInstance().putStringMmkv("game_model_package_name", null)
                    }
                }
            }, 200)
        }
    }

    override fun registerEvents() {
    }

    /**
     *  ====================== View ============================
     */
    override fun initListeners() {
        tvCreateShortCut?.setOnClickListener {
            val str = getString(R.string.GameAcceleration_CreateShortcut)
            onMenuClick(str)
        }
        adapter?.itemClickListener = this

        btn_submit?.setOnClickListener {
            toggleEditMode()
        }

        ly_switch_note?.setOnClickListener {
            // The new state is the inverse of the current one. Turning off needs no permission,
            // while turning on first requires notification-listener access.
            val switchNoteChecked = !switch_note.isChecked
            if (switch_note.isChecked) {
                trackEvent("GameAcceleration_NoDistrub_Off_Click")
                setNoteSwitch(switchNoteChecked)
            } else {
                trackEvent("GameAcceleration_NoDistrub_On_Click")
                // Without access, a dialog is shown whose confirm button opens the settings screen
                // and starts polling; the switch is not changed here but later by
                // PermissionCheckTask writing the stored flag.
                if (!PermissionsHelper.isPermissionGranted(
                        AppContextHolder.getInstance().getContext(),
                        Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE
                    )) {
                    permissionDialog = PermissonSingleDialog()
                    permissionDialog?.setPermissionName(getAccessNotificationsName(this@GameAccelerateActivity))
                    permissionDialog?.setDescriptionResId(R.string.GameAcceleration_PermissionApplication)
                    if (!isFinishing) {
                        trackEvent("GameAcceleration_NoDistrub_Permission_Dialog_Show")
                        permissionDialog?.show(supportFragmentManager)
                    }
                    // The dialog is dismissed and the field cleared before leaving for settings,
                    // so a later tap builds a fresh dialog.
                    permissionDialog?.confirmAction = {
                        trackEvent("GameAcceleration_NoDistrub_Permission_Apply")
                        if (permissionDialog != null) {
                            permissionDialog?.dismissAllowingStateLoss()
                            permissionDialog = null
                        }
                        requestFloatWindowPermission()
                    }
                }else {
                    setNoteSwitch(switchNoteChecked)
                }
            }
        }
    }

    /**
     *  ====================== View End ========================
     */

    /**
     *  ====================== Game Method =====================
     */
    private fun openAddGameList() {
        trackEvent("GameAcceleration_Main_AddGame_Click")
        val intent = Intent(this, GameListActivity::class.java)
        // Request code 384 is matched in onActivityResult, which reloads the grid when the list
        // screen returns RESULT_OK.
        startActivityForResult(intent, 384)
    }

    override fun onRightClick() {
        trackEvent("GameAcceleration_Main_More_Click")
        // The popup is created once and reused; show is skipped while it is already visible.
        if (moreWindow == null) {
            moreWindow = MorePopupWindow(this, this);
        }
        moreWindow?.let {
            if (!it.isShowing) {
                moreWindow?.show()
            }
        }
    }

    private fun initPingHelper() {
        pingHelper = PingHelper(this, object : PingHelper.PingListener {
            override fun onPing(time: Long) {
                if (!isDestroyed && !isFinishing) {
                    if (tv_net != null) {
                        runOnUiThread {
                            // Latency buckets: up to 30 ms gets one color, 31 to 100 ms share a
                            // second color across two branches, and anything above 100 ms gets a
                            // third. For example, 45 ms takes the second branch and displays "45
                            // ms  ".
                            if (time <= 30) {
                                tv_net.setTextColor(Color.parseColor("#08D888"))
                            } else if (time <= 50) {
                                tv_net.setTextColor(Color.parseColor("#FF8400"))
                            } else if (time <= 100) {
                                tv_net.setTextColor(Color.parseColor("#FF8400"))
                            } else {
                                tv_net.setTextColor(Color.parseColor("#FF0000"))
                            }
                            tv_net.text = "$time ms  "
                        }

                    }
                }
            }

            // Unlike onPing, this does not check whether the activity is finishing before touching
            // the view.
            override fun onError() {
                runOnUiThread { tv_net?.text = getString(R.string.network_error) }
                L.logWithTag("tag", "无网络")
            }

        })
        pingHelper?.start()
    }

    private fun requestFloatWindowPermission() {
        // Opens notification-access settings. 500 ms later it shows the floating guide over them
        // and starts polling with the notification check, which is the default of startPolling.
        AutoStartChecker.openNotificationAccessSetting(this@GameAccelerateActivity, 300)
        AppContextHolder.postDelayed({
            trackEvent("InformationProtection_NotifyaccessGuide_Show")
            FloatWindow.status = "InformationProtection_NotifyaccessGuide_Light_Click"
            FloatWindow.showPermissionView(AppContextHolder.getInstance().getContext())
            startPolling()
        }, 500)
    }

    private fun requestNotificationPermission() {
        // Opens usage-access settings and flags jumpToSetting so PermissionCheckTask knows the
        // user came from here; the floating guide appears 500 ms later unless the activity is
        // finishing.
        PermissionsHelper.openUsageAccessSetting(this, 10086)
        jumpToSetting = true
        AppContextHolder.postDelayed({
            if (!isFinishing) {
                FloatWindow.showPermissionView(this)
            }
        }, 500)
    }

    private fun showGuideDialog() {
        // A new dialog is built on every call, replacing any earlier reference held in
        // guideDialog.
        guideDialog = GameAccelerateGuide2Dialog()
        if (!isFinishing) {
            trackEvent("GameAcceleration_Usage_Permission_Dialog_Show")
            guideDialog?.show(supportFragmentManager)
        }

        guideDialog?.confirmAction = {
            trackEvent("GameAcceleration_Usage_Permission_Apply")
            if (guideDialog != null) {
                guideDialog?.dismissAllowingStateLoss()
                guideDialog = null
            }
            requestNotificationPermission()
            if (isBackgroundPopAllowed(this)) {
                startPolling(false)
            }
        }
    }

    // Runs on the Timer thread once per second. checkNotification chooses which permission it
    // waits for: notification-listener access, or an empty list of missing usage-stats
    // permissions.
    internal class PermissionCheckTask(private val checkNotification: Boolean,
                                       private val activity: GameAccelerateActivity) : TimerTask() {

        override fun run() {
            if (checkNotification && PermissionsHelper.isPermissionGranted(
                    AppContextHolder.getInstance().getContext(),
                    Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE
                )
            ) {
                // The timer is cancelled and cleared before anything else, so later ticks stop and
                // startPolling can create a new one.
                if (activity.timer != null) {
                    activity.timer?.cancel()
                    activity.timer = null
                }
                activity.trackEvent("GameAcceleration_NoDistrub_Permission_Enable")
                // Stores the switch as on. The relaunched activity's onResume reads this key and
                // shows the switch checked.
                KeyValueStore.getInstance().putBooleanMmkv("game_accelerate_noti_clean_switch_on", true)
                FloatWindow.cancelDelayedPermissionShow(activity)
                // Starting this activity's own class brings the user back from the settings
                // screen.
                val intent = Intent(activity, activity.javaClass)
                activity.startActivity(intent)

            } else if (!checkNotification && getUsageStatsMissingPermissions(activity).isEmpty()) {
                if (activity.timer != null) {
                    activity.timer?.cancel()
                    activity.timer = null
                }
                activity.trackEvent("GameAcceleration_Usage_Permission_Enable")
                // The usage branch does its UI work through AppContextHolder.post and skips it if
                // the activity is finishing.
                AppContextHolder.post {
                    if (activity.isFinishing) {
                        return@post
                    }
                    if (activity.guideDialog != null) {
                        activity.guideDialog?.dismissAllowingStateLoss()
                        activity.guideDialog = null
                    }
                    FloatWindow.cancelDelayedPermissionShow(activity)
                    // Only when the user arrived here through requestNotificationPermission. The
                    // switch is re-synced, an UsagePermissionEvent is broadcast, and the settings
                    // activity started with code 10086 is finished before relaunching this one.
                    if (activity.jumpToSetting) {
                        val switchChecked = KeyValueStore.getInstance().getBoolean("game_accelerate_noti_clean_switch_on", false)
                        activity.setNoteSwitch(switchChecked)
                        activity.jumpToSetting = false
                        EventBus.getInstance().post(UsagePermissionEvent())
                        activity.finishActivity(10086)
                        L.log("CODE_REQUEST_USAGE finish return main")
                    val intent = Intent(activity, activity.javaClass)
                    activity.startActivity(intent)
                    }
                }
            }
        }
    }

    private fun toggleEditMode() {
        adapter?.let {
            // Delete mode is a flag on the adapter; flipping it shows or hides the ll_edt bar, and
            // notifyDataSetChanged redraws every tile so they reflect the new mode.
            it.deleteMode = !it.deleteMode
            ll_edt?.visibility = if (it.deleteMode) View.VISIBLE else View.GONE
        }
        adapter?.notifyDataSetChanged()
    }

    // The database and installed-app scan run on Schedulers.io, results are delivered on the main
    // thread, and bindToLifecycle ties the subscription to this activity.
    private fun loadGames() {
        Observable.create(
            ObservableOnSubscribe<ArrayList<GameModel>> { emitter ->
                var gameList: MutableList<GameModel>? = daoHelper?.getAll()
                // With saved games, any whose package no longer matches an installed app is
                // deleted and the list is re-read. For example, saved A, B, C with only A and C
                // installed leaves A and C.
                if (gameList != null && gameList.isNotEmpty()) {
                    // 删除已卸载的游戏
                    val listApps = AppUtils2.getInstalledApps(applicationContext)
                    for (game in gameList) {
                        var isUnInstall = true
                        listApps?.forEach {
                            if (it.packageName == game.packageName) {
                                isUnInstall = false
                            }
                        }
                        if (isUnInstall) {
                            daoHelper?.delete(game)
                        }
                    }
                    gameList = daoHelper?.getAll()
                } else {
                    // With no saved games, seeding happens only until is_first_add_game is set,
                    // and that flag is set only if seeding inserted at least one game, so an empty
                    // attempt is retried on the next load.
                    val fistAddGame = KeyValueStore.getInstance().getBoolean("is_first_add_game", false)
                    if (!fistAddGame) {
                        val gameListModel = KeyValueStore.getInstance().getObject("game_list", GameListModel::class.java)
                        if (!gameListModel?.data.isNullOrEmpty()) {
                            val listApps = AppUtils2.getInstalledApps(applicationContext)
                            var total = 0
                            for (i in listApps.indices) {
                                val srcPath = listApps[i]
                                // An installed app is added only if its package name appears in
                                // the cached list's data; its icon is stored as PNG bytes.
                                if (gameListModel?.data?.contains(srcPath.packageName) == true) {
                                    val model = GameModel(
                                        srcPath.packageName,
                                        srcPath.name,
                                        System.currentTimeMillis(),
                                        BitmapUtils.drawableToBytes(
                                            srcPath.applicationInfo.loadIcon(packageManager),
                                            Bitmap.CompressFormat.PNG
                                        )
                                    )
                                    daoHelper?.insertGameModel(model)
                                    total++

                                }
                            }
                            gameList = daoHelper?.getAll()
                            if (gameList != null && gameList.isNotEmpty()) {
                                KeyValueStore.getInstance().putBooleanMmkv("is_first_add_game", true)
                            }
                        }
                    }
                }
                emitter.onNext(gameList as ArrayList<GameModel>)

            })
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { list ->
                run {
                    // The adapter is rebuilt from scratch and the "add" tile is always appended
                    // last. Saved A and C thus give three tiles: A, C, add.
                    adapter?.clear()
                    if (list != null && list.isNotEmpty()) {
                        adapter?.addAll(list)
                    }
                    adapter?.add(GameModel("GAME_ADD"))
                    // The icon guide is shown only once, since the flag is written as false right
                    // after. It uses the first game's icon when there is one, and the generic
                    // guide otherwise.
                    val isFirstShowGuide = KeyValueStore.getInstance().getBoolean("game_accelerate_guide_show", true)
                    if (isFirstShowGuide) {
                        if (list?.size?:0 > 0) {
                            showIconGuideDialog(list?.get(0)?.icon)
                        } else{
                            showIconGuideDialog(null)
                        }
                        KeyValueStore.getInstance().putBooleanMmkv("game_accelerate_guide_show", false)
                    }
                }
            }, Consumer { it.printStackTrace() })
    }

    private fun setNoteSwitch(switchNoteChecked: Boolean) {
        // Persists the value and updates the switch together, keeping the stored flag and the view
        // in sync.
        Log.i("onResume", "onResume     switchNoteChecked:$switchNoteChecked")
        KeyValueStore.getInstance().putBooleanMmkv("game_accelerate_noti_clean_switch_on", switchNoteChecked)
        switch_note.isChecked = switchNoteChecked
    }

    private fun calculateItemWidth(spanCount: Int) {
        val padding = resources.getDimensionPixelOffset(R.dimen.default_margin)*2
        val widthDecorate = spanCount * resources.getDimensionPixelOffset(R.dimen.value_60_dp)
        (AppUtils2.getScreenWidth(applicationContext) - padding- widthDecorate)/(spanCount*(spanCount-1))
    }

    /**
     * 添加游戏按钮的引导
     */
    private fun showIconGuideDialog(iconBytes: ByteArray?) {
        // With icon bytes the game-specific guide is shown; otherwise the generic guide gets the
        // adapter size, which includes the "add" tile, so it is at least 1 after loadGames.
        if (iconBytes != null) {
            val guideDialog = GameAccelerateGuideDialog()
            guideDialog.iconBytes = iconBytes
            guideDialog.show(supportFragmentManager)
        } else {
            val dialog = AccelerateGuideDialog()
            dialog.setGuideStep(adapter!!.size)
            dialog.show(supportFragmentManager)
        }
    }

    /**
     *  ====================== Game Method End =====================
     */


    override fun onItemClick(bean: GameModel) {
        if (GAME_ADD == bean.packageName) {
            openAddGameList()
            return
        }
        // In delete mode a tap removes the game from both the database and the adapter, without
        // reloading the list.
        if (adapter?.deleteMode == true) {
            trackEvent("Gameturbo_Mainpage_Removegame")
            daoHelper?.deleteLocalApp(bean.packageName)
            adapter?.remove(bean)
        } else {
            val missingPermissions = getUsageStatsMissingPermissions(this)
            // With all usage permissions present the game launches immediately; otherwise it is
            // remembered and the guide dialog asks for them.
            if (missingPermissions.isEmpty()) {
                pendingGame = null
                launchGame(bean)
            } else {
                pendingGame = bean
                showGuideDialog()
            }
        }
    }

    private fun launchGame(bean: GameModel) {
        trackEvent("GameAcceleration_Main_LaunchGame_Click")
        trackEvent("Gameturbo_Mainpage_Opengame")
        // Passes the game itself under "key_game" together with "from_type" 0.
        val intent = Intent(this@GameAccelerateActivity, GameAccelelrateAnimalActivity::class.java)
        intent.putExtra("from_type", 0)
        intent.putExtra("key_game", bean)
        startActivity(intent)
    }

    // A long press toggles delete mode just like btn_submit, so a second long press leaves it
    // again.
    override fun onItemLongClick(data: GameModel) {
        toggleEditMode()
    }

    override fun onMenuClick(bean: String) {
        // Menu items are matched by their localized titles; the shortcut text view reuses this
        // path by passing the same string.
        if (bean == getString(R.string.GameAcceleration_CreateShortcut)) {
            trackEvent("GameAcceleration_More_CreateShortcut_Click")
            val flag = addGameShortcut(this)
            if (flag) {
                trackEvent("Gameturbo_Mainpage_lnk")
                ToastUtils.show(R.string.GameAcceleration_ShortCut_Ok)
            } else {
                ToastUtils.show(R.string.GameAcceleration_ShortCut_No)
            }
        } else if (bean == getString(R.string.GameAcceleration_Feedback)) {
            trackEvent("GameAcceleration_More_Feedback_Click")
            openActivity(FeedbackActivity::class.java)
        }
    }

    override fun onStop() {
        super.onStop()

        // Cleanup runs only when the activity is actually finishing, and any exception it throws
        // is swallowed.
        if (isFinishing) {
            try {
                timer?.cancel()
                timer?.purge()
                pingHelper?.stop()

                if (guideDialog != null && guideDialog?.isVisible == true) {
                    guideDialog?.dismissAllowingStateLoss()
                }
            } catch (e: Throwable) {
            }
        }
    }

    override fun onDestroy() {
        pingHelper?.stop()
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back to the activity cancels any floating permission guide still scheduled to
        // appear.
        FloatWindow.cancelDelayedPermissionShow(AppContextHolder.getInstance().getContext())
    }

    override fun onResume() {
        super.onResume()
        L.log(className, "onResume,toSetting的值为:$jumpToSetting")
        // Returning to the foreground always stops permission polling; from here on the permission
        // state is checked directly below.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }

        val switchChecked = KeyValueStore.getInstance().getBoolean("game_accelerate_noti_clean_switch_on", false)
        switch_note.isChecked = switchChecked

        if (jumpToSetting) {
            val permissionList = getUsageStatsPermissionList(this)
            val EventName = permissionList.size
            jumpToSetting = false
        }

        // Completes a launch deferred by onItemClick or initData once the user has granted every
        // usage-stats permission; pendingGame is cleared so the launch happens only once.
        pendingGame?.let {
            if (getUsageStatsMissingPermissions(this).isEmpty()) {
                launchGame(it)
                pendingGame = null
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 384 && resultCode == RESULT_OK) {
            loadGames()
        }
    }

    private fun startPolling(needCheckNoti: Boolean = true) {
        // First run is immediate and then every 1000 ms. needCheckNoti is passed to
        // PermissionCheckTask as checkNotification.
        if (timer == null) {
            timer = Timer()
            timer?.schedule(PermissionCheckTask(needCheckNoti, this), 0, 1000)
        }
    }
}
