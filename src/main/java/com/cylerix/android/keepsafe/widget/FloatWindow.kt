/*
 * Keeps one process-wide reference to each overlay window the app uses and routes show, update and
 * dismiss calls to it. The overlays are the accelerate, cooling and battery screens, the
 * permission prompts, a guide popup, a floating ball and two home-widget panels. Show methods
 * build a view from the given context and call its show. Most dismiss methods call dismiss and
 * clear the field, so a later show builds a fresh view. The permission prompts also schedule
 * runnables on AppContextHolder's main handler; when these fire they refresh the prompt and, on a
 * special ROM, open the guide popup. Every dismiss path for a prompt removes its runnable first.
 */
package com.cylerix.android.keepsafe.widget

import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.WindowManager
import com.cylerix.android.keepsafe.provider.AccelerateProvider
import com.cylerix.android.keepsafe.widget.floatwindow.HomeWidgetAccelerate
import com.cylerix.android.keepsafe.widget.floatwindow.HomeWidgetTrashClean
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.L as LogUtils
import app.ads.interstitial.isSpecialRom
import app.base.AppContextHolder
import java.util.concurrent.TimeUnit

object FloatWindow {

    /** The object itself, for callers (Java ones too) that reach it as FloatWindow.instance. */
    @JvmField
    val instance: FloatWindow = this

    private var accelerateView: AccelerateView? = null// 加速页面
    private var cpuCoolingView: CPUCoolingView? = null// cpu降温
    private var batteryOptimizingView: BatteryOptimizingView? = null// 电池优化
    private var permissionView: PermissionView? = null
    /**
     * Set from outside this object; it is dismissed and cleared here only when a permission prompt
     * or the back pop is dismissed with saveView false.
     */
    var permissionViewBase: PermissionViewBase? = null
    private var permissionViewBackPop: PermissionViewBackPop? = null // 小窗口权限返回弹窗
    private var userReportView: UserReportView? = null // 获取用户信息拦截弹窗
    private var otherAutoStartPermissionView: OtherAutoStartPermissionView? = null // 其他自启动权限弹窗
    var guideFloatView: GuideFloatView? = null // 通用引导弹窗
        private set
    private var homeWidgetAccelerate: HomeWidgetAccelerate? = null // 桌面小部件-立即加速
    private var homeWidgetTrashClean: HomeWidgetTrashClean? = null // 桌面小部件-垃圾清理
    var floatingBallView: FloatingBallView? = null // 悬浮球
        private set
    var floatingBallDialogView: FloatingBallDialogView? = null // 悬浮球弹框
    /**
     * 7000 ms; used both for the back pop refresh and for the auto-start prompt timer.
     */
    private val backPopDelay = TimeUnit.SECONDS.toMillis(7)
    /**
     * 2000 ms between showing the permission view and its first refresh.
     */
    private val permissionDelay = TimeUnit.SECONDS.toMillis(2)
    private lateinit var wm: WindowManager

    /**
     * Runs on the first access to the object, taking the window manager from the application
     * context.
     */
    init {
        val mContext = AppContextHolder.getInstance().getApplication()
        wm = mContext.getSystemService(Application.WINDOW_SERVICE) as WindowManager
    }

    var status = ""

    /**
     * Each runnable is kept in a field so the same instance can be passed to removeCallbacks; a
     * fresh lambda would not match the one already posted.
     */
    private val permissionViewRunnable = Runnable {
        updatePermissionView()
    }
    private val permissionBackPopRunnable = Runnable {
        updatePermissionBackPopView()
    }
    private val autoStartRunnable = Runnable {
        updateOtherPermissionView()
    }
    /**
     * One lazily built instance is shared by postBackPopRunnable and
     * dismissPermissionBackPopAndCallback, so removal matches what was posted. It uses the
     * application context at the moment it runs.
     */
    val SHOW_PERMISSION_BACK_POP_RUNNABLE: Runnable by lazy {
        Runnable {
            showPermissionBackPop(AppContextHolder.getInstance().getApplication())
        }
    }

    /**
     * Fires 2 s after showPermissionView. On a special ROM it opens guide type 0, which is ignored
     * if a guide already exists. The null check turns it into a no-op if the prompt was dismissed
     * in the meantime.
     */
    private fun updatePermissionView() {
        if (isSpecialRom()) {
            showGuideFloat(AppContextHolder.getInstance().getApplication(), 0)
        }
        if (permissionView == null) {
            return
        }
        permissionView?.updateView()
    }

    private fun updatePermissionBackPopView() {
        if (isSpecialRom()) {
            showGuideFloat(AppContextHolder.getInstance().getApplication(), 1)
        }
        if (permissionViewBackPop == null) {
            return
        }
        permissionViewBackPop?.updateView()
    }

    /**
     * Fires 7 s after the auto-start prompt appears. It closes that prompt with saveView true, so
     * a guide opened just above stays on screen.
     */
    private fun updateOtherPermissionView() {
        if (isSpecialRom()) {
            showGuideFloat(AppContextHolder.getInstance().getApplication(), 2)
        }
        dismissOtherAutoStart(AppContextHolder.getInstance().getApplication(), true)
    }

    fun resetAccelerate() {
        accelerateView?.stopAnimation()
    }

    fun dismissUserReport() {
        userReportView?.dismiss()
    }

    fun hideFloatingBall() {
        floatingBallView?.hideLayout()
    }

    fun pauseFloatingBall() {
        floatingBallView?.showLayout()
    }

    fun refreshFloatingBalls() {
        floatingBallView?.refreshBall()
        floatingBallDialogView?.refreshProgressView()
    }

    fun pauseAccelerate() {
        accelerateView?.slideOutAnimation()
    }

    /**
     * The previous report view is dismissed before it is replaced, so at most one is on screen.
     */
    fun showUserReport() {
        val mContext = AppContextHolder.getInstance().getApplication()

        dismissUserReport()
        userReportView = UserReportView(mContext)
        userReportView?.show()
    }

    /**
     * Unlike the guarded show methods, this one always builds a new view and overwrites the field.
     */
    fun showAccelerate(context: Context?) {
        accelerateView = AccelerateView(context)
        accelerateView?.show()
    }

    fun setAccelerateProgress(progress: Float) {
        accelerateView?.setBackgroundFraction(progress)
    }

    fun updateAccelerateStatus(accelerateStatus: String, numText: String) {
        accelerateView?.setPercentage(accelerateStatus, numText)
    }

    fun hideAccelerate(context: Context?) {
        accelerateView?.dismiss()
    }

    /**
     * Example: if shown at t=0, the pop is refreshed at 7000 ms, and on a special ROM guide type 1
     * opens then. A second call while the pop exists returns early and schedules nothing.
     */
    fun showPermissionBackPop(context: Context?) {
        if (permissionViewBackPop != null) {
            return
        }
        permissionViewBackPop = PermissionViewBackPop(context?.applicationContext, 0)
        permissionViewBackPop?.show()
        AppContextHolder.postDelayed(permissionBackPopRunnable, backPopDelay)
    }

    /**
     * With saveView false, the guide popup and permissionViewBase are closed as well; with true,
     * only the back pop goes away and its pending refresh is cancelled.
     */
    fun dismissPermissionBackPop(context: Context?, saveView: Boolean) {
        AppContextHolder.getMainHandler().removeCallbacks(permissionBackPopRunnable)
        permissionViewBackPop?.dismiss()
        permissionViewBackPop = null
        if (!saveView) {
            dismissGuideFloat(context)
            permissionViewBase?.dismiss()
            permissionViewBase = null
        }
    }

    /**
     * 电池优化页面
     */
    fun showBatteryOptimizing(context: Context?) {
        batteryOptimizingView = BatteryOptimizingView(context)
        batteryOptimizingView?.show()
    }

    /**
     * 更新电池优化页面-耗电情况
     */
    fun updateBatteryData(level: Int, status: Int, icon: Drawable) {
        batteryOptimizingView?.setData(level, status, icon)
    }

    /**
     * 隐藏电池优化页面
     */
    fun dismissBatteryOptimizing(context: Context?) {
        batteryOptimizingView?.stopAnimation()
        batteryOptimizingView?.dismiss()
    }

    /**
     * 降温冷却页面
     */
    fun showCpuCooling(context: Context?) {
        cpuCoolingView = CPUCoolingView(context)
        cpuCoolingView?.show()
    }

    /**
     * 更新CPU温度
     */
    fun updateCpuTemp(context: Context?, temp: Int) {
        // The int is passed as a decimal string, so 45 becomes "45".
        cpuCoolingView?.setTemp(temp.toString())
    }

    /**
     * 隐藏降温页面
     */
    fun hideCpuCooling(context: Context?) {
        cpuCoolingView?.stopAnimation()
        cpuCoolingView?.dismiss()
    }


    /**
     * While one guide exists, further calls are ignored even with another type. For example, type
     * 0 followed by type 1 keeps type 0 until dismissGuideFloat clears the field.
     */
    fun showGuideFloat(context: Context?, type: Int) {
        if (guideFloatView != null) {
            return
        }
        guideFloatView = GuideFloatView(context, type)
        guideFloatView?.show()
    }

    fun dismissGuideFloat(context: Context?) {
        guideFloatView?.dismiss()
        guideFloatView = null
    }

    fun dismissPermissionView(context: Context?, saveView: Boolean) {
        AppContextHolder.getMainHandler().removeCallbacks(permissionViewRunnable)
        permissionView?.dismiss()
        permissionView = null
        if (!saveView) {
            dismissGuideFloat(context)
            permissionViewBase?.dismiss()
            permissionViewBase = null
        }
    }

    /**
     * Passes saveView false, so the guide popup closes too.
     */
    fun dismissOtherAutoStartPermission(context: Context?) {
        dismissOtherAutoStart(context, false)
    }

    fun dismissOtherAutoStart(context: Context?, saveView: Boolean) {
        AppContextHolder.getMainHandler().removeCallbacks(autoStartRunnable)
        otherAutoStartPermissionView?.dismiss()
        otherAutoStartPermissionView = null
        if (!saveView) {
            dismissGuideFloat(context)
        }
    }

    /**
     * JvmOverloads gives Java callers an overload without postRun, which defaults to true. An
     * existing view is reused, but show is called on every call.
     */
    @JvmOverloads
    fun showPermissionView(context: Context?, postRun: Boolean? = true) {
        if (permissionView == null) {
            permissionView = PermissionView(context?.applicationContext, 0)
        }
        permissionView?.show()
        // 只有明确传入 false 时才不延时更新，null 与 true 相同
        if (postRun != false) {
            AppContextHolder.postDelayed(permissionViewRunnable, permissionDelay)
        }
    }

    private var delayedShowRunnable: Runnable? = null

    /**
     * The earlier pending post is removed before reposting, so only the latest delay counts. For
     * example, 3000 ms at t=0 and then 1000 ms at t=500 shows the view at t=1500.
     */
    fun showPermissionViewDelayed(context: Context, delay: Long) {
        val app = context.applicationContext
        // Built once and reused afterwards, so it keeps the application context captured on the
        // first call.
        if (delayedShowRunnable == null) {
            delayedShowRunnable = Runnable { showPermissionView(app) }
        }
        // Non-null here because it was assigned just above if it was missing.
        val action = delayedShowRunnable!!
        AppContextHolder.getMainHandler()?.removeCallbacks(action)
        AppContextHolder.postDelayed(action, delay)
    }

    fun cancelDelayedPermissionShow(context: Context?) {
        // The dismissal is queued on the main handler rather than run inline; the pending delayed
        // show is removed immediately below.
        AppContextHolder.post(Runnable {
            dismissPermissionView(context, false)
        })
        delayedShowRunnable?.let {
            AppContextHolder.getMainHandler()?.removeCallbacks(it)
        }
    }

    fun showOtherAutoStartPermission(context: Context?) {
        if (otherAutoStartPermissionView != null) {
            return
        }
        otherAutoStartPermissionView = OtherAutoStartPermissionView(context)
        otherAutoStartPermissionView?.show()
        AppContextHolder.postDelayed(autoStartRunnable, backPopDelay)
    }

    fun postBackPopRunnable(context: Context?, delay: Long) {
        val app = context?.applicationContext
        // Removing before posting restarts the timer on each call. showPermissionBackPop still
        // ignores the run if a pop already exists.
        AppContextHolder.getMainHandler()?.removeCallbacks(SHOW_PERMISSION_BACK_POP_RUNNABLE)
        AppContextHolder.postDelayed(SHOW_PERMISSION_BACK_POP_RUNNABLE, delay)
    }

    fun dismissPermissionBackPopAndCallback(context: Context?) {
        dismissPermissionBackPop(context, false)
        // Also removes a pending scheduled show, so the pop is not reopened after being dismissed
        // here.
        AppContextHolder.getMainHandler()?.removeCallbacks(SHOW_PERMISSION_BACK_POP_RUNNABLE)
    }

    /**
     * Reports whether the field is set, not the window's actual state; the dismiss methods clear
     * it.
     */
    fun isPermissionViewShowing(): Boolean {
        return permissionView != null
    }

    fun isPermissionBackPopShowing(): Boolean {
        return permissionViewBackPop != null
    }

    fun isOtherAutoStartPermissionShowing(): Boolean {
        return otherAutoStartPermissionView != null
    }

    /**
     * 显示悬浮球
     */
    fun showFloatingBall(context: Context?) {
        if (floatingBallView != null) {
            return
        }
        floatingBallView = FloatingBallView(context)
        floatingBallView?.show()
    }

    fun dismissFloatingBall(context: Context?) {
        floatingBallView?.dismiss()
        floatingBallView = null
    }

    fun showHomeWidgetAccelerate(context: Context?) {
        // The second log line appears only when a new widget is actually created past the guard.
        L.debug(AccelerateProvider.getTag(), "showHomeWidgetAccelerate")
        if (homeWidgetAccelerate != null) {
            return
        }
        L.debug(AccelerateProvider.getTag(), "showHomeWidgetAccelerate1")
        homeWidgetAccelerate = HomeWidgetAccelerate(context)
        homeWidgetAccelerate?.show()
    }

    fun dismissHomeWidgetAccelerate(context: Context?) {
        homeWidgetAccelerate?.dismiss()
        homeWidgetAccelerate = null
    }



    fun showHomeWidgetTrashClean(context: Context?) {
        if (homeWidgetTrashClean != null) {
            return
        }
        homeWidgetTrashClean = HomeWidgetTrashClean(context)
        homeWidgetTrashClean?.show()
    }

    fun dismissHomeWidgetTrashClean(context: Context?) {
        homeWidgetTrashClean?.dismiss()
        homeWidgetTrashClean = null
    }
}
