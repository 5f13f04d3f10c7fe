/*
 * Runs the phone-boost cleaning screen. It takes a list of apps from the intent, from saved state,
 * or as a random pick of installed apps, and passes each package name to killBackgroundApp on an
 * io thread. The change in available memory becomes cleanSize. initView restores state, builds the
 * interrupt dialog and starts the looping animations. initData then chains the clean, a 3-second
 * count animation over the list, and saving the killed packages, before the plane flies off and
 * the result page opens. isOver feeds isSkipped so that a paused or recreated screen does not run
 * the clean again.
 */
package com.cylerix.android.keepsafe.ui.accelerate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator

import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.accelerate.AccelerateScanAndListActivity.AppAccelerateInfo
import com.cylerix.android.keepsafe.ui.accelerate.AccelerateScanAndListActivity.AppInfoDataIntent
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L

import app.storage.AppUtils2
import app.storage.KeyValueStore
import com.pelrivik.android.base.utils.L as LogUtils
import app.ads.interstitial.ThemeHelper
import app.ads.interstitial.FileSizeCalculator
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.PlacementIds
import app.ads.interstitial.ResultNavigator
import app.ads.interstitial.hasMissingPermissions
import app.ads.interstitial.killBackgroundApp
import app.config.AppCache2
import com.google.gson.Gson

import java.util.ArrayList
import java.util.Random

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_accelerate_cleaning.*

class AccelerateCleaningActivity : BaseActivity() {
    // Null means no clean result, which makes checkAndFinish take the error path; after a restore
    // it is never null, because getInt defaults to 0.
    private var cleanSize: Int? = null
    private var killList: ArrayList<AppInfoDataIntent>? = null

    private var dialog: CommonDialog? = null

    private var countAnimator: ValueAnimator? = null

    // Runs its fraction from 0 to 1 over 3 s to fade the background. runCountAnimation starts it
    // together with the counter, and the back dialog pauses and resumes it.
    private val colorAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 3000
        val evaluator = ArgbEvaluator()
        addUpdateListener {
            updateBackgroundColor(evaluator, it)
        }
    }

    private var planeAnimator: ObjectAnimator? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_accelerate_cleaning
    }

    override fun initPresenter() {
    }

    // Set once the plane animation has finished and the result page is being opened.
    private var isOver = false

    private var isShowAd = false

    // When true, initData and initListener return at once so a finished run is not repeated.
    private var isSkipped = false

    override fun initData() {
        if (isSkipped) {
            return
        }
        L.b("asdasdsa:initData")
        // Fills killedApps first, so saveKilledApps later writes any entries already in the map
        // back together with the new ones.
        AccelerateScanAndListActivity.restoreAccelerateInfo(killedApps)
        if (killList.isNullOrEmpty()) {
            killList = ArrayList()
        }
        fillAppList()
        val appInfoDataIntents = killList
        // An empty list has nothing to count or clean, so the run ends on the error result.
        if ((appInfoDataIntents?.size ?: 0) == 0) {
            finishWithError()
            return
        }
        // Stages run in order: the clean on io, then the count animation subscribed on the main
        // thread, then saving. The success consumer flies the plane before opening the result, and
        // any error goes to finishWithError.
        createCleanObservable()
                .map { cleanSize = it }
                .flatMap { startAnimationObservable() }
                .map { saveKilledApps(killList) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(Consumer {
                    playPlaneAnimation {
                        onAdsShown()
                    }
                }, Consumer {
                    finishWithError()
                })
    }

    override fun initListener() {
        if (isSkipped) {
            return
        }
    }

    // Leaves an existing list alone. For example, with 50 installed apps it draws 1..50 and
    // redraws 1..20 when the draw is 20 or more; with 8 apps it draws 1..8. random() picks with
    // replacement, so one app can appear more than once.
    private fun fillAppList() {
        if ((killList?.size ?: 0) > 0) {
            return
        }
        val appInfos = AppInstallReceiver.getAllApps()
        if (appInfos.size <= 0) {
            // No installed apps known: show six empty entries instead
            for (i in 1..6) {
                killList?.add(AppInfoDataIntent().apply {
                    appName = ""
                    packageName = ""
                })
            }
            return
        }
        var random = Random().nextInt(appInfos.size) + 1
        if (random >= 20) {
            random = Random().nextInt(20) + 1
        }
        for (i in 1..random) {
            val appInfo = appInfos.random()
            killList?.add(AppInfoDataIntent().apply {
                appName = appInfo.appName
                packageName = appInfo.packageName
            })
        }
    }

    // Sets excellent and opens the result page with zero size and zero apps.
    private fun finishWithError() {
        L.b("asdasdsa:errorFinish2")
        excellent = true
        ResultNavigator.openResultPage(this, true, 0L, 0)
        finish()
    }

    // Reports the measured cleanSize and the number of list entries, each treated as 0 when
    // missing.
    private fun finishWithResult() {
        excellent = false
        ResultNavigator.openResultPage(this, false, cleanSize?.toLong() ?: 0L, killList?.size ?: 0)
        finish()
    }

    // Reads available memory before and after killing each package, and passes the gain times 1024
    // to toCleanSize. For example, 1000 before and 1200 after gives 204800. A drop in memory gives
    // a negative value.
    private fun createCleanObservable(): Observable<Int> {
        return Observable.create(ObservableOnSubscribe<Int> {
            val beforeCleanUsed = AppUtils2.getAvailableMemory(this)
            Log.i(className, "常规清理，进程数量为:${killList?.size}")
            Log.i(className, "剩下的内存:$beforeCleanUsed")
            killList?.forEach { apps ->
                val packageName = apps.packageName ?: return@forEach
                killBackgroundApp(packageName)
            }
            val afterCleanUsed = AppUtils2.getAvailableMemory(this)
            Log.i(className, "清理后剩下的内存:$afterCleanUsed")
            cleanSize = FileSizeCalculator.getInstance().toCleanSize(((afterCleanUsed - beforeCleanUsed) * 1024).toInt())
            it.onNext(cleanSize ?: 0)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
    }

    // Returns if the activity is already going away. Otherwise a missing cleanSize leads to the
    // error result and a present one to the normal result.
    private fun checkAndFinish() {
        L.b("asdasdsa:rescan")

        if (isFinishing || isDestroyed)
            return

        if (hasMissingPermissions()) {
            trackEvent("PhoneBoost_PermSkip_Result_InsertAD_Show")
        }
        cleanSize?.let {
            finishWithResult()
        } ?: run {
            finishWithError()
        }
        isShowAd = true
    }

    private fun onAdsShown() {
        L.b("asdasdsa:showAds")
        isOver = true
        checkAndFinish()
    }

    // Each child slides 500 px down forever, with child i taking 1000 - 100·i ms, so child 0 takes
    // 1000 ms and child 3 takes 700 ms. getChildAt returns null at index childCount, and that
    // index is skipped.
    private fun startAnimations() {
        val childCount = vgAnimation.childCount
        for (i in 0..childCount) {
            val childAt = vgAnimation.getChildAt(i) ?: continue
            ObjectAnimator.ofFloat(childAt, View.TRANSLATION_Y, 0f, 500f).apply {
                duration = (1000 - i * 100).toLong()
                repeatCount = ValueAnimator.INFINITE
            }.apply { rowAnimators.playTogether(this) }
        }
        rowAnimators.start()
        // Only configures the looping plane animation; onResume is what plays it.
        animationViewPlain.setImageAssetsFolder("images_plain")
        animationViewPlain.setAnimation("plain.json")
        animationViewPlain.repeatCount = ValueAnimator.INFINITE
    }

    // Also cancelled in onStop when the activity finishes.
    private val rowAnimators = AnimatorSet()

    // Subscribed on the main thread because the animators need a looper thread. It emits once,
    // when the count animation ends.
    private fun startAnimationObservable(): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> {
            runCountAnimation(it)
        }).subscribeOn(AndroidSchedulers.mainThread())
    }

    // Pausing after the run is over marks the screen as skipped, so later init calls do nothing.
    override fun onPause() {
        super.onPause()
        if (isOver) {
            isSkipped = true
        }
        L.b("asdasdsa:onPause")
        animationViewPlain.pauseAnimation()
    }

    override fun onResume() {
        L.b("asdasdsa:onResume")
        super.onResume()
        animationViewPlain.playAnimation()
    }

    // initView reads these keys back. Saving isOver lets a recreated activity skip straight past
    // the clean.
    override fun onSaveInstanceState(outState: Bundle) {
        L.b("asdasdsa:onSaveInstanceState")

        cleanSize?.let {
            outState.putInt("accelerate_cleaning_cleansize", it)
        }

        killList?.let {
            outState.putSerializable("accelerate_cleaning_killList", it)
        }

        outState.putBoolean("accelerate_cleaning_is_show_ad", isShowAd)
        outState.putBoolean("accelerate_cleaning_is_over", isOver)

        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        L.b("asdasdsa:onStop")
        super.onStop()
        // Cleanup runs only when the activity is finishing, and errors from it are ignored.
        if (isFinishing()) {
            try {
                animationViewPlain?.cancelAnimation()
                colorAnimator.removeAllUpdateListeners()
                colorAnimator.cancel()

                planeAnimator?.removeAllListeners()
                planeAnimator?.cancel()

                countAnimator?.removeAllUpdateListeners()
                countAnimator?.cancel()

                rowAnimators.removeAllListeners()
                rowAnimators.cancel()
                if (dialog?.isVisible == true) {
                    dialog?.dismissAllowingStateLoss()
                }
            } catch (e: Throwable) {
            }
        }
    }

    // The dialog is shown only when it exists and is hidden. The animations pause until onCancel
    // resumes them or onConfirm finishes the activity.
    override fun onBackClick() {
        if (dialog?.isVisible == false) {
            if (!isFinishing) {
                dialog?.show(supportFragmentManager, className)
            }
            countAnimator?.pause()
            colorAnimator.pause()
            animationViewPlain.pauseAnimation()
        }
    }

    // System back does nothing; interruption goes only through the dialog in onBackClick.
    override fun onBackPressed() {
        // ignore
    }

    // Lifts the plane view 1500 px in 500 ms. The callback is skipped if the activity is already
    // finishing when the lift ends.
    private fun playPlaneAnimation(callback: () -> Unit) {
        ivPlane.translationX = 0f
        planeAnimator = ObjectAnimator.ofFloat(animationViewPlain, View.TRANSLATION_Y, 0f, -1500f).apply {
            duration = 500
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    if (isFinishing) {
                        return
                    }
                    callback.invoke()
                }
            })
            start()
        }
    }

    // Restored state comes first. If the run was already over it returns before reading the
    // intent, setting up the dialog or starting animations.
    override fun initView(savedInstanceState: Bundle?) {
        L.b("asdasdsa:initView1")
        if (savedInstanceState != null) {
            cleanSize = savedInstanceState.getInt("accelerate_cleaning_cleansize", 0)
            (savedInstanceState.getSerializable("accelerate_cleaning_killList"))?.let {
                L.b("asdasdsa:initView2")
                killList = it as ArrayList<AppInfoDataIntent>
            }
            isShowAd = savedInstanceState.getBoolean("accelerate_cleaning_is_show_ad", false)
            isOver = savedInstanceState.getBoolean("accelerate_cleaning_is_over", false)
            if (isOver) {
                isSkipped = true
                return
            }
        }

        (intent.getSerializableExtra("intent_param_needkill_packagenames"))?.let {
            killList = it as ArrayList<AppInfoDataIntent>
        }
        if (killList == null || (killList?.isEmpty() == true)) {
            killList = ArrayList()
        }
        InterstitialAds.markPositionShown(PlacementIds.getInterstitialPosition())
        AppCache2.fromFeature = "SpeedUp"
        AppCache2.fromPage = "SpeedUp"
        trackEvent("PhoneBoost_Cleaning1_Show")
        initTitleBar()
        titleBarView.setSubPageTitle(R.string.Home_ScanResult_PhoneBoost)

        vgAnimation.visibility = View.VISIBLE
        dialog = CommonDialog()
        dialog?.let { commonDialog ->
            commonDialog.setContent(R.string.InterruptAccelerateCheckContent)
                    ?.setConfirm(R.string.InterruptAccelerate)
                    ?.setCancel(R.string.Cancel)
        }
        dialog?.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
            override fun onCancel(viewId: Int?) {
                animationViewPlain.resumeAnimation()
                countAnimator?.resume()
                colorAnimator.resume()
            }

            override fun onConfirm(viewId: Int?) {
                finish()
            }
        })
        // A failure while starting the animations is only printed, so the clean still runs.
        try {
            startAnimations()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        trackEvent("SpeedUp_SpeedUping_Show")
    }

    // Keyed by package name, so repeated packages collapse into one entry with the latest
    // timestamp.
    private val killedApps = mutableMapOf<String?, AppAccelerateInfo>()
    // Writes the whole map as a JSON list under current_accelerate_package_name_list, skipping
    // empty package names. Storage errors are only printed.
    private fun saveKilledApps(killList: ArrayList<AppInfoDataIntent>?) {
        killList?.forEach {
            if (!TextUtils.isEmpty(it.packageName)) {
                killedApps[it.packageName] = AppAccelerateInfo(it.packageName, System.currentTimeMillis())
            }
        }
        val appAccelerates = mutableListOf<AppAccelerateInfo>()
        for (entry in killedApps.entries) {
            appAccelerates.add(entry.value)
        }
        try {
            val kv = KeyValueStore.getInstance()
            kv.putStringMmkv("current_accelerate_package_name_list", Gson().toJson(appAccelerates))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Counts integers from 1 to count linearly over 3 s; with 5 apps it shows 1/5 through 5/5. The
    // end listener completes the emitter, and countAnimator is kept so the dialog can pause it.
    private fun runCountAnimation(emitter: ObservableEmitter<in Boolean>) {
        val count = killList?.size ?: 0
        val animator = ValueAnimator.ofInt(1, count).apply {
            duration = 3000
            interpolator = LinearInterpolator()
            addUpdateListener {
                updateCountText(emitter, count, it)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    emitter.onNext(true)
                    emitter.onComplete()
                }
            })
            start()
        }
        colorAnimator.start()
        countAnimator = animator
    }

    // The animated value starts at 1, so index - 1 selects the list entry. If the activity is
    // finishing, it completes the emitter instead.
    private fun updateCountText(emitter: ObservableEmitter<in Boolean>, count: Int, it: ValueAnimator) {
        if (isFinishing()) {
            emitter.onComplete()
            return
        }
        val currentAccelerateIndex = it.animatedValue as Int
        tvAccelerateStatus?.text = getString(R.string.PhoneBoost_Result_Content1, killList?.get(currentAccelerateIndex - 1)?.appName)
        tvNum.text = "$currentAccelerateIndex/$count"
        L.debug(className, "this为:${this},currentAccelerateIndex的值为$currentAccelerateIndex")
    }

    // The colour for the current fraction is applied to the root, the title bar and the top bar
    // together.
    private fun updateBackgroundColor(argbEvaluator: ArgbEvaluator, it: ValueAnimator) {
        if (isFinishing()) {
            return
        }
        val color = ThemeHelper.evaluateColor(argbEvaluator, it.animatedFraction)
        vgRoot.setBackgroundColor(color)
        titleBarView.setBackgroundColorResource(color)
        topBarView.setBackgroundColor(color)
    }

    companion object {
        /** Whether the last run ended on the "excellent" result (nothing to do); ad click events name it. */
        private var excellent = false

        /**
         * Exposed as a static method for Java callers.
         */
        @JvmStatic
        fun isExcellent() = excellent
    }
}
