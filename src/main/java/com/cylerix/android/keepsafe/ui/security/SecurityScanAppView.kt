/*
 * Shows a looping icon animation while one installed app's APK is checked, then slides the scan
 * panel away. startScan finds the APK through PackageManager, shows the app icon, and runs the
 * checks on an io thread inside an Rx Observable: whitelist, test-package list, a stored record of
 * an earlier clean scan, and finally the ScanEngine. ScanResultObserver receives the result on the
 * main thread, reports it through ScanCallback, releases the engine and posts finishScan 1.5 s
 * later. finishScan plays the exit animation at most once, and only while the view is attached.
 */
package com.cylerix.android.keepsafe.ui.security

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

import com.cylerix.android.keepsafe.data.local.helper.SecurityScanDaoHelper
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.data.model.SecurityScan
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L

import app.ads.interstitial.RiskManager
import com.cylerix.android.keepsafe.util.VirusWhiteAndBlackUtils

import app.base.scan.engine.ScanEngine
import app.toolkit.display.DimenUtil

import java.io.File

import kotlinx.android.synthetic.main.layout_security_app_scan.view.*

import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SecurityScanAppView @JvmOverloads constructor(
  context: Context?,
  attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

  /**
   * Never reset, so the exit animation and RiskManager.onScanFinished run at most once for each
   * view instance.
   */
  private var exitStarted = false
  /**
   * Mirrors window attachment; finishScan does nothing while this is false.
   */
  private var attached = false
  private var exitAnimator: ObjectAnimator? = null
  private var iconAnimator: AnimatorSet? = null

  private var cacheDir: File? = null
  private val securityHelper by lazy { SecurityScanDaoHelper() }
  /**
   * Created in initView. The observer releases it after a scan but keeps the reference, while
   * releaseScanner also clears it.
   */
  private var scanner: ScanEngine? = null


  init {
    initView()
  }

  fun releaseScanner() {
    scanner?.release()
    scanner = null
  }

  fun startIconAnimation() {
    // Scale pulses 0.9 to 1 to 0.9 every 1300 ms and rotation turns 360 degrees every 2500 ms. A
    // repeatCount of -1 repeats forever, so only cancel in onDetachedFromWindow stops them.
    val scaleX = ObjectAnimator.ofFloat(img_scale, "scaleX", 0.9f, 1f, 0.9f)
    val scaleY = ObjectAnimator.ofFloat(img_scale, "scaleY", 0.9f, 1f, 0.9f)
    val rotaion = ObjectAnimator.ofFloat(img_rotation, "rotation", 0f, 360.0f)

    val set = AnimatorSet()
    iconAnimator = set
    set.playTogether(scaleX, scaleY, rotaion)

    scaleX.repeatCount = -1
    scaleX.duration = 1300

    scaleY.repeatCount = -1
    scaleY.duration = 1300

    rotaion.repeatCount = -1
    rotaion.interpolator = AccelerateInterpolator()
    rotaion.duration = 2500

    // An AnimatorSet interpolator is applied to every child animation, so the rotation also runs
    // with LinearInterpolator.
    set.interpolator = LinearInterpolator()
    set.start()
  }

  fun initView() {
    LayoutInflater.from(context)
      .inflate(R.layout.layout_security_app_scan, this)

    // Started during construction, before attachment; onAttachedToWindow restarts it only if it is
    // not already running.
    startIconAnimation()

    cacheDir = File(context.cacheDir.absolutePath)
    scanner = ScanEngine().apply {
      initialize(context, cacheDir)
      setEnabled(true)
    }


  }

  fun finishScan() {
    if (!exitStarted && attached) {
      exitStarted = true
      startExitAnimation()
      RiskManager.onScanFinished()
    }
  }

  fun startExitAnimation() {
    // Moves rl_scan up by a full screen height while fading alpha from 1 to 0 over 1000 ms. Only a
    // normal end hides the whole view; a cancel leaves it visible.
    val translate =
      PropertyValuesHolder.ofFloat("translationY", 0f, -DimenUtil.getScreenHeight().toFloat())
    val alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
    exitAnimator =
      ObjectAnimator.ofPropertyValuesHolder(rl_scan, translate, alpha)
    exitAnimator?.addListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animation: Animator) {}
      override fun onAnimationRepeat(animation: Animator) {}
      override fun onAnimationEnd(animation: Animator) {
        visibility = View.GONE
      }

      override fun onAnimationCancel(animation: Animator) {}
    })
    exitAnimator?.interpolator = AccelerateInterpolator()
    exitAnimator?.duration = 1000
    exitAnimator?.start()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    attached = true
    iconAnimator?.let { if (!it.isStarted) it.start() }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    attached = false
    // exitStarted stays true after a cancel, so a later finishScan will not replay the exit.
    cancelExitAnimation()
    iconAnimator?.cancel()
  }

  fun cancelExitAnimation() {
    exitAnimator?.cancel()
  }


  fun startScan(
    packageName: String?,
    appName: String?,
    callback: ScanCallback
  ) {
    txv_path.text = context.getString(R.string.safety_txt_scanning, appName)

    val file = getFile(packageName)
    try {
      // If the APK path cannot be resolved, onScanDone is the only signal. No Observable starts,
      // so the engine is not released and finishScan is not scheduled.
      if (file != null && file.exists()) {
        try {
          val pm = context.packageManager
          val drawable =
            pm.getApplicationInfo(packageName ?: "", 0).loadIcon(pm)
          img_scanning.setImageDrawable(drawable)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      } else {
        callback.onScanDone()
        return
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    Observable.create<AppInfo> { emitter ->
      file?.apply {
        // Package name comes from the install directory, or from the APK file name when that is too short
        val folder = parent.split("-")[0]
        // Example: a parent of "/data/app/com.example.app-1" is cut at "-" to
        // "/data/app/com.example.app", whose name gives "com.example.app".
        var pkg = File(folder).name
        if (pkg.length <= 3) {
          pkg = file?.name?.split("-")?.get(0) ?: ""
        }
        // Each early branch emits one item and leaves apply. The outer block still calls
        // onCompleted, so the observer always gets exactly one completion.
        if (VirusWhiteAndBlackUtils.isWhitelistedPackage(pkg)) {
          Thread.sleep(20)
          emitter.onNext(null)
          return@apply
        }
        val app = AppInstallReceiver.getAppInfo(pkg)
        if (VirusWhiteAndBlackUtils.isTestPackage(pkg) && app != null) {
          app.virusName = "suspicious app"
          Thread.sleep(20)
          emitter.onNext(app)
          return@apply
        }

        // The cache key pairs the package with the file's lastModified string, so an updated APK
        // with a new timestamp is scanned again.
        if (securityHelper.query(pkg, file?.lastModified().toString()) != null) {
          L.log("=====扫过了", pkg)
          Thread.sleep(20)
          emitter.onNext(null)
          return@apply
        }
        val result = scanner?.scanApk(file)

        // A positive engine result is a detection code passed to getVirusName. The detection is
        // emitted only when AppInstallReceiver returns info for the package.
        if (result!! > 0) {
          try {
            val virusName = scanner?.getVirusName(result)!!
            if (app != null) {
              app.virusName = virusName
              emitter.onNext(app)
            }
          } catch (e: Exception) {
            e.printStackTrace()
          }
        } else {
          L.log("=====添加了", pkg)
          // Only clean results are stored, so an unchanged file is skipped next time through the
          // query above.
          securityHelper.insertScanApp(
            SecurityScan(
              pkg,
              pkg,
              file?.lastModified().toString(),
            )
          )
          Thread.sleep(20)
          emitter.onNext(null)
        }
      }
      L.log("=====")

      emitter.onCompleted()
    }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(ScanResultObserver(callback, this))
  }

  private fun getFile(packageName: String?): File? {
    var file: File? = null
    try {
      val applicationInfo =
        context.packageManager.getApplicationInfo(packageName ?: "", 0)
      // Stays null when the lookup throws, for example for an unknown package or a null name
      // mapped to "".
      file = File(applicationInfo.sourceDir)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return file
  }

  class ScanResultObserver(
    private val callback: ScanCallback,
    private val view: SecurityScanAppView
  ) : Observer<AppInfo> {

    @Override
    override fun onNext(appInfo: AppInfo?) {
      // A null item means no threat was reported; the callback then receives an empty virus name.
      if (appInfo == null) {
        callback.onVirusFound("")
      }

      appInfo?.let { callback.onVirusFound(it.virusName) }
    }

    @Override
    override fun onError(e: Throwable) {
      L.log("=======onError")
      e.printStackTrace()
      // The error path also signals onScanDone, unlike onCompleted.
      callback.onScanDone()
      getScanner(view)?.release()
      view.postDelayed({ runFinishScan(view) }, 1500)
    }

    @Override
    override fun onCompleted() {
      getScanner(view)?.release()
      view.postDelayed({ runFinishScan(view) }, 1500)
    }

    companion object {
      private fun runFinishScan(view: SecurityScanAppView) {
        view.finishScan()
      }
    }
  }

  companion object {
    /**
     * Gives the nested observer access to the private scanner field.
     */
    private fun getScanner(view: SecurityScanAppView): ScanEngine? = view.scanner
  }

  interface ScanCallback {
    /**
     * Called only when the APK is missing or the Observable fails; every other outcome arrives
     * through onVirusFound.
     */
    fun onScanDone()
    fun onVirusFound(virusName: String)
  }
}
