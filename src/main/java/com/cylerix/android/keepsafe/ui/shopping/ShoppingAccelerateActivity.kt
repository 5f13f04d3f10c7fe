/*
 * Shows the enabled shopping entries in a three-column grid and opens the acceleration animation
 * for a tapped entry, going through a usage-access permission flow when permissions are missing.
 * QueryShoppingModelsSubscriber reads from ShoppingDaoHelper on an io thread, and
 * ShowShoppingListConsumer fills the adapter on the main thread. A tap without permissions stores
 * pendingModel and shows PermissionDoubleDialog. Confirming opens usage-access settings and starts
 * a Timer that checks once a second, so PermissionCheckTask can close settings and relaunch this
 * screen once permissions are present. onResume stops that checking and opens pendingModel if
 * permissions were granted in the meantime.
 */
package com.cylerix.android.keepsafe.ui.shopping

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.battery.ui.dialog.PermissionDoubleDialog
import com.cylerix.android.keepsafe.ViewIds
import com.cylerix.android.keepsafe.adapter.ShoppingAdapter
import com.cylerix.android.keepsafe.adapter.holder.ShoppingItemHolder
import app.config.AppCache2 as AppConfig
import com.cylerix.android.keepsafe.statistics.event.ShoppingEvent
import com.cylerix.android.keepsafe.data.local.helper.ShoppingDaoHelper
import com.cylerix.android.keepsafe.data.model.ShoppingModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.setting.FeedbackActivity
import com.cylerix.android.keepsafe.util.pinShoppingShortcut
import com.cylerix.android.keepsafe.util.GameUtil
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.TaskHelper
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsafe.widget.ShortcutPopup
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.EventBus
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import app.storage.KeyValueStore
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

/**
 * App加速页面
 *
 */
class ShoppingAccelerateActivity : BaseActivity(), ShortcutPopup.ShortcutListener, ShoppingItemHolder.ItemClickListener {

    private var adapter: ShoppingAdapter? = null

    /**
     * Non-null only while permission checking is scheduled; startCheckTimer creates one only when
     * this is null, so repeated confirms never stack timers, and onResume and PermissionCheckTask
     * cancel and null it.
     */
    private var timer: Timer? = null

    /**
     * Released in onStop, and only when the activity is finishing.
     */
    private var taskHelper: TaskHelper? = null

    /**
     * Created on the first showShortcutPopup call and reused after that.
     */
    private var shortcutPopup: ShortcutPopup? = null

    /**
     * Replaced on every showPermissionDialog call; set to null on confirm or by finishAndRestart,
     * and dismissed in onStop if it is still visible.
     */
    private var permissionDialog: PermissionDoubleDialog? = null

    // 使用情况权限
    private var toSetting = false

    /**
     * Entry tapped while permissions were missing, or one restored from KeyValueStore; onResume
     * opens it once getMissingPermissions is empty, and a tap with permissions present clears it.
     */
    private var pendingModel: ShoppingModel? = null
    /**
     * Read from the launching intent; when true, initData schedules restorePendingGame.
     */
    private var needOpenPermission: Boolean = false

    /**
     * Built on first access, which may be on the io thread inside queryOnShoppingModels.
     */
    private val shoppingDaoHelper: ShoppingDaoHelper by lazy { ShoppingDaoHelper() }


    override fun getLayoutId(): Int {
        return R.layout.activity_shopping_accelerate_layout
    }

    /**
     * Creates the adapter here so bindListeners can attach to it. The grid has span 3, so five
     * adapter items fill one row and two cells of a second.
     */
    override fun initView(savedInstanceState: Bundle?) {
        AppConfig.isShoppingAccelerateOpened = true
        logEvent("Onlineshopping_Mainpage_Show")
        logEvent("Sum_ShopingSafe_Use")
        showTitleBar()
        titleBar.setSubPageTitle(R.string.Onlineshopping_title)
        titleBar.setPageRightBtn(this, R.drawable.ic_menu,View.NO_ID)
        val gridLayoutManager = GridLayoutManager(this, 3)
        adapter = ShoppingAdapter()
        findViewById<RecyclerView>(ViewIds.recyclerview)?.layoutManager = gridLayoutManager
        findViewById<RecyclerView>(ViewIds.recyclerview)?.adapter=adapter
    }

    override fun initData() {
        needOpenPermission = intent.getBooleanExtra("is_need_open_permission", false);
        loadShoppingData()
        if (needOpenPermission) {
            // Runs 200 ms after the load is subscribed; RestoreOnUiThreadTask then goes through
            // runOnUiThread so the dialog is shown from the main thread.
            BaseApp.postDelayed(RestoreOnUiThreadTask(this), 200L)
        }
    }

    /**
     * tv_create is cast without a null check, so the layout must contain it; btn_submit may be
     * absent.
     */
    override fun bindListeners() {
        adapter?.setItemClickListener(this)
        (findViewById<View>(ViewIds.btn_submit) as Button?)?.setOnClickListener(EditToggleListener(this))
        (findViewById<View>(ViewIds.tv_create) as TextView).setOnClickListener(ShortcutClickListener(this))
    }

    override fun onRestart() {
        super.onRestart()
        // Removes the float window that requestUsagePermission laid over the settings page once
        // the user is back here.
        FloatWindow.dismissPermissionView(BaseApp.getInstance().getContext(), false)
    }

    override fun onResume() {
        super.onResume()
        LogUtil.log(className, "onResume,toSetting的值为:$toSetting")
        // Returning to this screen ends the background permission check, so PermissionCheckTask
        // can no longer relaunch it.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        if (toSetting) {
            GameUtil.getMissingUsagePermissions(this).size
            toSetting = false
        }
        // （1）优先检测权限的授予情况，根据权限决定下一步的操作
        val pendingModelNow = pendingModel
        if (pendingModelNow != null && GameUtil.getMissingPermissions(this).isEmpty()) {
            openGameAnimation(pendingModelNow)
            pendingModel = null
            return
        }

    }

    override fun onStop() {
        super.onStop()
        // A stop caused by going to settings returns here and keeps the timer running, so checking
        // goes on while this screen is hidden.
        if (!isFinishing) {
            return
        }
        // Any exception during this teardown is caught and ignored.
        try {
            taskHelper?.release()
            timer?.cancel()
            timer?.purge()
            if (permissionDialog != null && permissionDialog!!.isVisible) {
                permissionDialog?.dismissAllowingStateLoss()
            }
        } catch (e: Throwable) {
        }
    }

    private fun loadShoppingData() {
        // Reads on the io scheduler and delivers on the main thread through BaseActivity's
        // bindToLifecycle transformer; errors go to printError and leave the adapter unchanged.
        Observable.create(QueryShoppingModelsSubscriber(this))
                .compose(bindToLifecycle<ArrayList<ShoppingModel>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ShowShoppingListConsumer(this), ::printError)
    }

    override fun showShortcutPopup() {
        if (null == shortcutPopup) {
            shortcutPopup = ShortcutPopup(this, this)
        }
        // Shows the popup only if it is not already showing, so repeated menu taps do not show it
        // twice.
        if (null != shortcutPopup && !shortcutPopup!!.isShowing) {
            shortcutPopup?.show()
        }
    }

    private fun startCheckTimer(isFromStartGameAcc: Boolean) {
        if (timer == null) {
            timer = Timer()
            // A delay of 0 runs the first check at once and then every 1000 ms on the Timer's own
            // thread; the only call shown passes false.
            timer?.schedule(PermissionCheckTask(isFromStartGameAcc, this),  0, 1000)
        }
    }

    private fun openGameAnimation(model: ShoppingModel) {
        logEvent("Onlineshopping_Mainpage_Opengame")
        val intent = Intent(this, ShoppingAccelelrateAnimalActivity::class.java)
        // The receiving screen reads the entry from key_game, with from_type 0 marking this launch
        // path.
        intent.putExtra("from_type", 0)
        intent.putExtra("key_game", model)
        startActivity(intent)
    }

    override fun onPopupItemClick(bean: String) {
        // Matches on the displayed text, so the popup must use these same string resources for its
        // items.
        if (bean == getString(R.string.GameAcceleration_CreateShortcut)) {
            if (pinShoppingShortcut(this)) {
                ToastUtils.showToast(R.string.GameAcceleration_ShortCut_Ok)
            } else {
                ToastUtils.showToast(R.string.GameAcceleration_ShortCut_No)
            }
        } else if (bean == getString(R.string.GameAcceleration_Feedback)) {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
    }

    override fun onHookEmpty() {}

    private fun onShortcutClicked(view: View) {
        if (pinShoppingShortcut(this)) {
            // The event is logged only when pinning succeeds.
            logEvent("Onlineshopping_Mainpage_lnk")
            ToastUtils.showToast(R.string.GameAcceleration_ShortCut_Ok)
        } else {
            ToastUtils.showToast(R.string.GameAcceleration_ShortCut_No)
        }
    }

    private fun showFloatWindow() {
        // Guards the delayed call from ShowFloatWindowTask, which can arrive 500 ms after the
        // screen started finishing.
        if (isFinishing) {
            return
        }
        FloatWindow.showPermissionView(this)
    }

    private fun onEditToggleClicked(view: View) {
        toggleEditMode()
    }

    private fun toggleEditMode() {
        adapter?.let {
            it.enableEditMode(!it.isEditMode)
            val ll_edt = findViewById<LinearLayout>(ViewIds.ll_edt)
            // The edit bar is visible only while the adapter is in edit mode.
            ll_edt?.visibility = if(it.isEditMode){View.VISIBLE}else{View.GONE}

        }
        // Redraws every cell so each holder shows the new mode.
        adapter?.notifyDataSetChanged()



    }

    private fun openShoppingList() {
        val activity = this@ShoppingAccelerateActivity
        val intent = Intent(activity, ShoppingListActivity::class.java)
        // 384 is matched in onActivityResult to reload the grid after the list screen saves.
        startActivityForResult( intent,384)
    }

    /**
     * CODE_REQUEST_USAGE lets PermissionCheckTask close this settings
     * screen. The float window is shown 500 ms later, over the settings page.
     */
    private fun requestUsagePermission() {
        PermissionsHelper.requestUsageAccess(this, CODE_REQUEST_USAGE)
        // Tells finishAndRestart that settings is still open; onResume resets it when the user
        // comes back.
        toSetting = true
        BaseApp.postDelayed(ShowFloatWindowTask(this), 500L)
    }

    @JvmName("obtainShoppingDaoHelper") private fun getShoppingDaoHelper(): ShoppingDaoHelper {
        return shoppingDaoHelper
    }

    /**
     * Runs on the io thread and keeps only entries whose isOn is true, so three stored entries
     * with one turned off emit a list of two.
     */
    private fun queryOnShoppingModels(emitter: ObservableEmitter<ArrayList<ShoppingModel>>) {
        val shoppingModels = getShoppingDaoHelper().getAll()
        val newShoppingModels = ArrayList<ShoppingModel>()
        for (shoppingModel in shoppingModels) {
            if (shoppingModel.isOn()) {
                newShoppingModels.add(shoppingModel)
            }
        }

        emitter.onNext(newShoppingModels)
    }

    /**
     * Always appends the GAME_ADD entry last, so a null or empty list still shows the single add
     * tile, which onItemClick recognises by its package name.
     */
    private fun showShoppingList(models: ArrayList<ShoppingModel>?) {
        adapter?.clear()
        if (models!=null&&!models.isEmpty()) {
            adapter?.addAll(models)
        }
        adapter?.add(ShoppingModel("GAME_ADD"))


        // 游戏引导
        if (KeyValueStore.getInstance().getBoolean("game_accelerate_guide_show", true)) {
            var model: ShoppingModel? = null
            if (models!= null && models.size > 0) {
                model = models[0]
            }
            model?.getIcon()
            KeyValueStore.getInstance().putBoolean("game_accelerate_guide_show", false)
        }
    }

    private fun printError(throwable: Throwable) {
        throwable.printStackTrace()
    }
     /**
      * Builds a new dialog on each call; the listeners are attached even when the screen is
      * finishing and the dialog was not shown.
      */
     private fun showPermissionDialog() {
         permissionDialog = PermissionDoubleDialog()
         permissionDialog?.apply {
             setTitle(R.string.Onlineshopping_txt_authority)
         }
         permissionDialog?.apply {
             setDescription(this@ShoppingAccelerateActivity.getString(R.string.GameAcceleration_AuthorityContent3))
         }
         permissionDialog?.apply {
             setContent(this@ShoppingAccelerateActivity.getString(R.string.GameAcceleration_AuthorityContent2))
         }
         if (!isFinishing) {
             permissionDialog?.show(supportFragmentManager)
         }
         // Cancel only dismisses, so pendingModel is kept for a later attempt.
         permissionDialog?.setOnCancelClick{
             permissionDialog?.dismissAllowingStateLoss();
         }

         // Confirm drops the dialog, opens usage-access settings and, when GameUtil says a check
         // is needed, starts the one-second timer.
         permissionDialog?.setOnConfirmClick{
             if (permissionDialog != null) {
                 permissionDialog?.dismissAllowingStateLoss();
                 permissionDialog = null;
             }

             this@ShoppingAccelerateActivity.requestUsagePermission()

             if (GameUtil.shouldCheckPermission(this@ShoppingAccelerateActivity)) {
                 startCheckTimer(false)
             }
         }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for the list screen's request code with RESULT_OK; a cancelled list screen
        // leaves the grid as it is.
        if (requestCode == 384 && resultCode == Activity.RESULT_OK) {
            // 保存数据后重新请求数据
            loadShoppingData()
        }
    }

    // region RestorePendingGame
    private fun runOnUiThreadTask() {
        // Moves restorePendingGame onto the main thread, whatever thread the delayed post ran on.
        runOnUiThread(RestorePendingGameTask(this))
    }

    private fun restorePendingGame() {
        if (isFinishing){
            return
        }
        // A null or empty stored package name leaves pendingModel unchanged, but the dialog is
        // still shown.
        val pendingShoppingPackageName = KeyValueStore.getInstance().getString("game_model_package_name", null);
        if (!(pendingShoppingPackageName == null || pendingShoppingPackageName.length == 0)) {
            pendingModel = getShoppingDaoHelper().queryForPackageName(pendingShoppingPackageName)
        }
        showPermissionDialog()
        // Clearing the key means a saved entry is restored only once.
        KeyValueStore.getInstance().putString("game_model_package_name", null)
    }

    /**
     * Timer task that re-checks permissions on each tick. With isFromStartGameAcc set it waits for
     * notification-listener access, turns on the notification-clean switch and relaunches this
     * screen; otherwise it waits until getMissingPermissions is empty and posts finishAndRestart.
     */
    class PermissionCheckTask(private val isFromStartGameAcc: Boolean, private val mActivity: ShoppingAccelerateActivity) : TimerTask() {

        private fun finishAndRestart(activity: ShoppingAccelerateActivity) {
            if (activity.isFinishing) {
                return
            }
            if (activity.permissionDialog != null) {
                activity.permissionDialog?.dismissAllowingStateLoss()
                activity.permissionDialog = null
            }
                FloatWindow.dismissPermissionView(activity, false)
            // Runs only while settings is still open; if the user already came back, onResume has
            // cleared toSetting and nothing is relaunched.
            if (activity.toSetting) {
                activity.toSetting = false
                EventBus.getInstance().post(ShoppingEvent())
                    // Closes the settings screen started under CODE_REQUEST_USAGE, then starts
                    // this activity class again to bring the user back.
                    activity.finishActivity(CODE_REQUEST_USAGE)
                    L.debug("CODE_REQUEST_USAGE finish return main")
                    val intent = Intent(activity, activity.javaClass)
                    activity.startActivity(intent)
            }
        }

        override fun run() {
            if (isFromStartGameAcc && PermissionsHelper.hasPermission(BaseApp.getInstance().getContext(),
                            "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                // 取消定时器
                if (mActivity.timer != null) {
                    mActivity.timer?.cancel()
                    mActivity.timer = null
                }

                    //如果开启了通知的读取权限
                    KeyValueStore.getInstance().putBoolean("game_accelerate_noti_clean_switch_on", true) //如果开启了通知栏清理权限，则提醒开关打开
                    FloatWindow.dismissPermissionView(mActivity, false)
                    val intent = Intent(mActivity, mActivity.javaClass)
                    mActivity.startActivity(intent)

            } else if (!isFromStartGameAcc && GameUtil.getMissingPermissions(mActivity).size == 0) {
                if (mActivity.timer != null) {
                    mActivity.timer?.cancel()
                    mActivity.timer = null
                }
                // Hands the dialog and window work to BaseApp.post instead of running it on the
                // Timer thread.
                BaseApp.post(FinishAndRestartTask(mActivity))
            }
        }

        /**
         * Declared inner so it can call the outer task's private finishAndRestart.
         */
        inner class FinishAndRestartTask(private val activity: ShoppingAccelerateActivity) : Runnable {
            override fun run() {
                finishAndRestart(activity)
            }
        }
    }

    companion object {
        /**
         * Shared by requestUsagePermission and finishAndRestart so the second can close the screen
         * the first opened.
         */
        const val CODE_REQUEST_USAGE = 10086
    }

    /**
     * Checking an item also flips edit mode.
     */
    override fun onItemChecked(data: ShoppingModel) {
        toggleEditMode()
    }

    override fun onItemClick(item: ShoppingModel) {
        // The add tile is checked first, so it opens the list screen even in edit mode.
        if ( "GAME_ADD" == item.packageName) {
            openShoppingList()
            return
        }

        if (adapter?.isEditMode == true) {
            // In edit mode a tap turns the entry off and saves that, so it stays hidden after the
            // next reload.
            item.isOn = false
            getShoppingDaoHelper().update(item)
            adapter?.remove(item)
        } else if (GameUtil.getMissingPermissions(this).isEmpty()) {
            val i=1 xor 0
            pendingModel = null
            openGameAnimation(item)

        } else {
            // Kept so onResume can open it once the permission flow succeeds.
            pendingModel = item
            showPermissionDialog()

        }



    }

    private class RestorePendingGameTask(private val activity: ShoppingAccelerateActivity?) : Runnable {
        override fun run() {
            activity?.restorePendingGame()
        }
    }


    /**
     * Posted with a 500 ms delay by requestUsagePermission; a null activity is ignored.
     */
    class ShowFloatWindowTask internal constructor(private val activity: ShoppingAccelerateActivity?) : Runnable {
        override fun run() {
            if (null != activity) {
                activity.showFloatWindow()
            }
        }
    }

    class ShortcutClickListener internal constructor(private val activity: ShoppingAccelerateActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            activity.onShortcutClicked(view)
        }
    }

    class RestoreOnUiThreadTask internal constructor(private val activity: ShoppingAccelerateActivity) : Runnable {
        override fun run() {
            activity.runOnUiThreadTask()
        }
    }

    class EditToggleListener internal constructor(private val activity: ShoppingAccelerateActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            activity.onEditToggleClicked(v)
        }}


    /**
     * Receives each emitted list on the main thread and passes it to showShoppingList.
     */
    class ShowShoppingListConsumer(private val activity: ShoppingAccelerateActivity) : Consumer<ArrayList<ShoppingModel>> {
        override fun accept(list: ArrayList<ShoppingModel>?) {
            activity.showShoppingList(list)
        }
    }

    /**
     * Subscribed on the io thread by loadShoppingData, so the DAO query runs off the main thread.
     */
    class QueryShoppingModelsSubscriber internal constructor(private val activity: ShoppingAccelerateActivity) : ObservableOnSubscribe<ArrayList<ShoppingModel>> {
        override fun subscribe(emitter: ObservableEmitter<ArrayList<ShoppingModel>>) {
            activity.queryOnShoppingModels(emitter)
        }
    }
    // endregion

}
