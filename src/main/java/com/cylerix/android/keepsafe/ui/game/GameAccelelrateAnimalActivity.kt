/*
 * Shows a timed "acceleration" screen for one game, then opens that game and closes itself.
 * initData reads the game from the intent and starts a ripple, a bobbing rocket, a spinning circle
 * and a 30 ms counter. It may also copy installed apps into the notification-clean table, then
 * chains three one-second stages on the main-thread handler. Each stage hides its progress bar,
 * shows its done icon and schedules the next. The third stage posts launchGame 500 ms later, which
 * records the open time, launches the package and finishes 300 ms after that. onDestroy drops
 * every pending handler post and the rotation, so nothing in the chain runs after destruction.
 */
package com.cylerix.android.keepsafe.ui.game

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.local.helper.GameDaoHelper
import com.cylerix.android.keepsafe.data.local.helper.NotificationCleanAppDaoHelper
import com.cylerix.android.keepsafe.data.model.GameModel
import com.cylerix.android.keepsafe.data.model.NotificationCleanApp
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanActivity
import com.cylerix.android.keepsafe.widget.ObjectRippleView
import com.pelrivik.android.base.utils.PermissionsHelper
import app.storage.AppUtils2
import app.storage.KeyValueStore
import app.storage.StringUtils
import app.ads.interstitial.getSpecialGamePackages
import app.ads.interstitial.launchWithRetry
import kotlinx.android.synthetic.main.activity_game_accelerate_animation_layout.*
import app.ads.interstitial.UserLevelManager
import com.pelrivik.android.base.EventBus
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.command.RefreshEvent
import common.util.display.DimenUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class GameAccelelrateAnimalActivity : BaseActivity() {
    /**
     * Game to launch, read from the "key_game" extra; once initData passes its check, packageName
     * is non-empty.
     */
    private var gameModel: GameModel? = null
    /**
     * Chooses the analytics event in launchGame: 0, 1 and 2 each log a different event, and any
     * other value logs nothing.
     */
    private var fromType: Int? = null
    /**
     * Subscription of the on-screen counter; disposeTimer disposes and clears it, so calling that
     * twice is harmless.
     */
    private var disposable: Disposable? = null
    /**
     * Main-looper handler that carries every staged delay, so all stage callbacks run on the UI
     * thread.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var rotationAnimator: ObjectAnimator? = null

    override fun initData() {
        gameModel = intent.getParcelableExtra("key_game") as GameModel?
        val packageName = gameModel?.packageName
        // A missing or empty package finishes the activity before any animation, timer or database
        // work starts.
        if (packageName == null || packageName.isEmpty()) {
            finish()
            return
        }
        // Defaults to 0 when the extra is absent, which selects the main-page launch event.
        fromType = intent.getIntExtra("from_type", 0)

        if (getSpecialGamePackages().contains(gameModel?.packageName ?: "")) {
            findViewById<ImageView>(R.id.rocket)?.setImageResource(com.cylerix.android.keepsecure.R.drawable.icon_lm)
        }

        startLoadingAnimation()
        syncNotificationCleanApps()
        UserLevelManager.clearAppFiles(this)
        // With no delays in the queue, stage one fires at 1000 ms, stage two at 2000, stage three
        // at 3000, launch at 3500 and finish at 3800 ms after this call.
        scheduleStageOne()
    }

    private fun scheduleStageOne() {
        // The posted lambda holds this activity until it runs or until onDestroy removes all
        // callbacks.
        handler?.postDelayed({ runStageOne(this) }, 1000)
    }

    private fun scheduleStageTwo() {
        handler?.postDelayed({ runStageTwo(this) }, 1000)
    }

    private fun scheduleStageThree() {
        handler?.postDelayed({ runStageThree(this) }, 1000)
    }

    private fun onStageOneDone(activity: GameAccelelrateAnimalActivity) {
        activity.findViewById<ProgressBar>(R.id.pb_0)?.visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.iv_0)?.visibility = View.VISIBLE
        activity.scheduleStageTwo()
    }

    private fun onStageTwoDone(activity: GameAccelelrateAnimalActivity) {
        activity.findViewById<ProgressBar>(R.id.pb_1)?.visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.iv_1)?.visibility = View.VISIBLE
        activity.scheduleStageThree()
    }

    private fun onStageThreeDone(activity: GameAccelelrateAnimalActivity) {
        activity.findViewById<ProgressBar>(R.id.pb_2)?.visibility = View.INVISIBLE
        activity.findViewById<ImageView>(R.id.iv_2)?.visibility = View.VISIBLE
        // Skips the launch when the activity is already finishing, so pressing back during the
        // stages never opens the game.
        if (!activity.isFinishing && activity.handler != null) {
            activity.handler?.postDelayed({ launchGame(activity) }, 500)
        }
    }

    private fun runStageOne(activity: GameAccelelrateAnimalActivity) {
        // The handler already runs on the main looper, so runOnUiThread executes the block at once
        // instead of posting it again.
        activity.runOnUiThread { onStageOneDone(activity) }
    }

    private fun runStageTwo(activity: GameAccelelrateAnimalActivity) {
        activity.runOnUiThread { onStageTwoDone(activity) }
    }

    private fun runStageThree(activity: GameAccelelrateAnimalActivity) {
        activity.runOnUiThread { onStageThreeDone(activity) }
    }

    private fun launchGame(activity: GameAccelelrateAnimalActivity) {
        // Checked again because 500 ms have passed since stage three, during which the activity
        // may have started finishing.
        if (!activity.isFinishing && StringUtils.isNotEmpty(activity.gameModel?.packageName)) {
            when (activity.fromType) {
                0 -> activity.trackEvent("GameAcceleration_Main_LaunchGame_Done")
                1 -> activity.trackEvent("Widget_GameAcceleration_LaunchGame_Done")
                2 -> activity.trackEvent("HomeBall_GameAcceleration_LaunchGame_Done")
            }

            activity.gameModel?.let {
                // Stores the current time as this package's open time in the game table before the
                // launch.
                GameDaoHelper().updateOpenTime(it.packageName, System.currentTimeMillis())
            }

            launchWithRetry(activity, activity.gameModel?.packageName, 0)
            // Finishing is delayed 300 ms so it happens after the game launch call has been
            // issued.
            activity.handler?.postDelayed({ closeActivity(activity) }, 300)
        }
    }

    private fun closeActivity(activity: GameAccelelrateAnimalActivity) {
        activity.finish()
    }

    private fun disposeTimer() {
        disposable?.dispose()
        disposable = null
    }

    private fun startLoadingAnimation() {
        findViewById<ObjectRippleView>(R.id.object_rippleview)?.setInitialRadius(DimenUtil.dpToPx(82f))
        findViewById<ObjectRippleView>(R.id.object_rippleview)
            ?.setColor(ContextCompat.getColor(this, sg.bigo.ads.R.color.white))
        findViewById<ObjectRippleView>(R.id.object_rippleview)?.start()

        startRocketAnimation()
        val rotaView = findViewById<ImageView>(R.id.inside_circle)
        // The angle ends at 359 rather than 360, so the restart at 0 does not show the same angle
        // twice at the loop seam.
        val animator = ObjectAnimator.ofFloat(rotaView, "rotation", 0f, 359f)
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.duration = 2000
        animator.interpolator = LinearInterpolator()
        animator.start()
        rotationAnimator = animator
        // progress counter ticking every 30 ms, stopped once it passes 100
        disposable = Observable.interval(30, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { updateProgress(this, it) },
                { logError(it) }
            )
    }

    private fun startRocketAnimation() {
        // CycleInterpolator(1f) turns the 10 dp offset into one sine cycle per 1500 ms, so the
        // rocket moves 0 → +10 dp → 0 → -10 dp → 0 and repeats.
        val slot = TranslateAnimation(0f, 0f, 0f, AppUtils2.dpToPx(10f))
        slot.interpolator = CycleInterpolator(1f)
        slot.repeatCount = Animation.INFINITE
        slot.duration = 1500
        findViewById<ImageView>(R.id.rocket).startAnimation(slot)
    }

    private fun updateProgress(activity: GameAccelelrateAnimalActivity, it: Long) {
        if (!activity.isFinishing) {
            // The interval emits 0, 1, 2 … every 30 ms, so "100" is shown after about 3 s; at 101
            // the counter is disposed and "100" stays on screen.
            if (it > 100) {
                activity.disposeTimer()
            } else {
                activity.findViewById<TextView>(R.id.game_accelerate_progress)?.text = it.toString()
            }
        }
    }

    private fun logError(it: Throwable) {
        it.printStackTrace()
    }

    private fun syncNotificationCleanApps() {
        // Runs only when the game-accelerate clean switch is on and the notification listener
        // permission is granted; otherwise no table or event work happens.
        if (KeyValueStore.getInstance()
                .getBoolean("game_accelerate_noti_clean_switch_on", false) && PermissionsHelper.hasPermission(
                AppContextHolder.getInstance().getContext(),
                "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"
            )
        ) {
            // Turning on game-accelerate cleaning also turns on the general notification-clean
            // switch.
            KeyValueStore.getInstance().putBooleanMmkv("notification_clean_switch_on", true)
            // Copied into a mutable list so the messaging app, when found, can be appended.
            val list = AppInstallReceiver.getAllApps().toMutableList()
            NotificationCleanActivity.getMessagingApp(packageManager)?.let {
                list.add(it)
            }
            val helper = NotificationCleanAppDaoHelper(null)
            val appsTables = helper.loadAll()?.associateBy { it.packageName }

            // apps already stored are marked so that only new ones get inserted
            for (appItem in list) {
                if (appsTables?.isNotEmpty() == true && appsTables.containsKey(appItem.packageName)
                ) {
                    appItem.isNotified = true
                }
            }

            // Inserts only entries not flagged in the loop above, storing package and app name.
            for (appItem in list) {
                if (!appItem.isNotified) {
                    helper.insert(NotificationCleanApp(appItem.packageName, appItem.appName))
                }
            }

            // Posted only after the inserts, so subscribers refreshing on RefreshEvent read the
            // updated table.
            EventBus.getDefault().post(RefreshEvent())
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar()
        // Colors the title area and then hides the title bar, so this screen shows no title.
        initPay.setBackgroundColor(ContextCompat.getColor(this, com.cylerix.android.keepsecure.R.color.game_accelerate_title))
        titleBar.setGone()
    }

    override fun onStop() {
        super.onStop()
        // The counter is disposed only when the activity is finishing; an activity that is stopped
        // but stays alive keeps its counter running.
        if (isFinishing) {
            disposeTimer()
        }
    }

    override fun onDestroy() {
        // Removing every callback cancels any pending stage, launch or close post, so none reaches
        // a destroyed activity.
        handler?.removeCallbacksAndMessages(null)
        rotationAnimator?.cancel()
        rotationAnimator = null
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsecure.R.layout.activity_game_accelerate_animation_layout
    }

    override fun initListeners() {
    }

    override fun registerEvents() {

    }
}
