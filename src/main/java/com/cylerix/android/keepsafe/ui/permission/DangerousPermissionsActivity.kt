/*
 * Runs the permission scanning screen. It shows a radar spin and a looping carousel of three scan
 * images over a pager with one or two tabs. A PermissionRefreshEvent with shouldRefresh true ends
 * the scan: the carousel stops, and the scan panel slides up and fades out, then is hidden. One
 * field, switchAnimator, holds whichever animator ran last, carousel step or fade-out, and both
 * cancellation paths act on it. The three cached bitmaps are loaded lazily by the carousel and
 * released either 1.5 s after the fade-out starts or when the finishing activity stops.
 */
package com.cylerix.android.keepsafe.ui.permission

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_dangerous_permissions.*
import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import app.storage.KeyValueStore
import app.pager.adapter.MainPagerAdapter
import lib.app.main.module.event.PermissionRefreshEvent
import app.ads.interstitial.AutoStartChecker
import lib.app.main.module.helper.ScanBitmapHelper
import app.ads.interstitial.recycleImageView
import app.toolkit.display.DimenUtil

class DangerousPermissionsActivity : BaseActivity() {

    private var scanAnimation: Animation? = null
    private var switchAnimator: ObjectAnimator? = null
    private var scanBitmap1: Bitmap? = null
    private var scanBitmap2: Bitmap? = null
    private var scanBitmap3: Bitmap? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_dangerous_permissions
    }

    override fun parseIntentExtras() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // This writes the first-visit flag false every time the view is built.
        KeyValueStore.getInstance().putBooleanMmkv("is_first_to_sensitive_permission", false)
        trackEvent("SensitivePermissions_Scanning")
        initTitleBar()
        initPay.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_start))
        pageHelper.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))
        pageHelper.setSubPageTitle(R.string.SensitivePermissions)
        // showTabs sets the number of titles, the offscreen limit and the tab visibility. The
        // mediator looks up tabTitles[position], so the pager must not have more pages than there
        // are titles.
        val showTabs = AutoStartChecker.shouldShowBackgroundTab()
        val tabTitles = if (showTabs) {
            arrayOf(
                getString(R.string.SensitivePermissions_Apps1),
                getString(R.string.SensitivePermissions_BackstageApps)
            )
        } else {
            arrayOf(
                getString(R.string.SensitivePermissions_Apps1)
            )
        }
        val adapter = MainPagerAdapter(supportFragmentManager, lifecycle)
        viewPager.adapter = adapter
        if (showTabs) {
            // Keeps both tab pages alive when the second one exists.
            viewPager.offscreenPageLimit = 2
        }
        // The pager's adapter is set above because TabLayoutMediator.attach throws if the
        // ViewPager2 has none.
        TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.setText(tabTitles[position])
        })
            .attach()
        tabLayout?.visibility = if (showTabs) View.VISIBLE else View.GONE
    }

    override fun initData() {
        trackEvent("Authority_Scanning_Show")
        scanAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.radar_anim)
        val interpolator = LinearInterpolator()  //设置匀速
        scanAnimation?.interpolator = interpolator
        iv_circle.startAnimation(scanAnimation)
        // The carousel starts by fading out the first image, with isNext false. From there,
        // showScanImage chains itself for as long as the activity is not finishing.
        showScanImage(R.drawable.sensitive_ic_seanning2, false)
    }

    override fun initListeners() {
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Position 0 is the apps tab, and any other position is the background tab.
                trackEvent(if (position == 0) "SensitivePermissions_App_Show" else "SensitivePermissions_AutoApp_Show")
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The subscription is bound to the lifecycle and delivered on the main thread, because the
        // handler starts view animations. Errors are passed to an empty handler.
        EventBus.getDefault()
            .toObservable(PermissionRefreshEvent::class.java)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                onScanResult(it)
            }, {
                onError(it)
            })
    }

    private fun onScanResult(it: PermissionRefreshEvent ?) {
        // A null event or shouldRefresh false is ignored, and the scanning animations keep
        // running.
        if (it?.shouldRefresh() == true) {
            startFadeOutAnimation()
        }
    }

    private fun onError(it: Throwable) {
    }


    private fun startFadeOutAnimation() {
        scanAnimation?.cancel()
        // Listeners are removed before cancelling because Animator.cancel also calls
        // onAnimationEnd. Otherwise the carousel would start its next image.
        switchAnimator?.removeAllListeners()
        cancelSwitchAnimator()
        // Recycling waits 1500 ms, after the 1000 ms slide-out has finished with the images still
        // on screen. On a second call, recycleBitmaps finds the fields already null.
        AppContextHolder.postDelayed({ recycleBitmapsLater() }, 1500)
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        // The panel moves up by one full screen height while its alpha goes from 1 to 0.
        val translationHolder = PropertyValuesHolder.ofFloat(
            "translationY",
            0f,
            -DimenUtil.getScreenHeight().toFloat()
        )
        switchAnimator =
            ObjectAnimator.ofPropertyValuesHolder(rl_scan_permission, translationHolder, alphaHolder)
        switchAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (isFinishing) {
                    return
                }
                // Once the slide ends, the panel is set to GONE so it no longer takes space in the
                // layout.
                rl_scan_permission?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        switchAnimator?.interpolator = LinearInterpolator()  //设置匀速
        switchAnimator?.duration = 1000L
        switchAnimator?.start()
    }

    private fun recycleBitmapsLater() {
        recycleBitmaps()
    }

    override fun onStop() {
        super.onStop()
        // Resources are released only when finishing. A stop that keeps the activity alive leaves
        // the animations and bitmaps in place.
        if (isFinishing) {
            scanAnimation?.cancel()
            cancelSwitchAnimator()
            recycleBitmaps()
        }
    }

    /**
     * Each call shows one drawable and runs a 600 ms step. With isNext true, the image fades in
     * while sliding from x 50 to 0. With isNext false, it fades out while sliding from 0 to -50.
     * The end listener then picks the next step: after an image comes in, the same image goes out;
     * after it goes out, the next image comes in. The order is 2, then 3, then 4, then back to 2,
     * so a full loop takes 6 steps, or 3.6 s.
     */
    private fun showScanImage(icon: Int, isNext: Boolean) {
        if (R.drawable.sensitive_ic_seanning2 == icon) {
            // Each bitmap is loaded once and cached in its field. After recycleBitmaps clears the
            // field, it would be loaded again.
            if (scanBitmap1 == null) {
                scanBitmap1 = ScanBitmapHelper.loadBitmap(this, icon)
            }
            // A recycled bitmap is never handed to the view, but the animation step still runs.
            if (scanBitmap1 != null && scanBitmap1?.isRecycled == false) {
                iv_switch_pic?.setImageBitmap(scanBitmap1)
            }
        } else if (R.drawable.sensitive_ic_seanning3 == icon) {
            if (scanBitmap2 == null) {
                scanBitmap2 = ScanBitmapHelper.loadBitmap(this, icon)
            }
            if (scanBitmap2 != null && scanBitmap2?.isRecycled == false) {
                iv_switch_pic?.setImageBitmap(scanBitmap2)
            }
        } else if (R.drawable.sensitive_ic_seanning4 == icon) {
            if (scanBitmap3 == null) {
                scanBitmap3 = ScanBitmapHelper.loadBitmap(this, icon)
            }
            if (scanBitmap3 != null && scanBitmap3?.isRecycled == false) {
                iv_switch_pic?.setImageBitmap(scanBitmap3)
            }
        }

        val alphaHolder = PropertyValuesHolder.ofFloat(
            "alpha",
            if (isNext) 0f else 1f,
            if (isNext) 1f else 0f
        )
        val translationHolder = PropertyValuesHolder.ofFloat(
            "translationX",
            if (isNext) 50f else 0f,
            if (isNext) 0f else -50f
        )
        // The field is replaced on every step, so it always refers to the current one.
        switchAnimator =
            ObjectAnimator.ofPropertyValuesHolder(iv_switch_pic, translationHolder, alphaHolder)
        switchAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (isFinishing) {
                    return
                }
                // The final else covers sensitive_ic_seanning4 and any other id, so an unknown id
                // moves on to image 2.
                if (R.drawable.sensitive_ic_seanning2 == icon) {
                    if (isNext) {
                        showScanImage(R.drawable.sensitive_ic_seanning2, false)
                    } else {
                        showScanImage(R.drawable.sensitive_ic_seanning3, true)
                    }
                } else if (R.drawable.sensitive_ic_seanning3 == icon) {
                    if (isNext) {
                        showScanImage(R.drawable.sensitive_ic_seanning3, false)
                    } else {
                        showScanImage(R.drawable.sensitive_ic_seanning4, true)
                    }
                } else {
                    if (isNext) {
                        showScanImage(R.drawable.sensitive_ic_seanning4, false)
                    } else {
                        showScanImage(R.drawable.sensitive_ic_seanning2, true)
                    }
                }

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        switchAnimator?.interpolator = LinearInterpolator()  //设置匀速
        switchAnimator?.duration = 600L
        switchAnimator?.start()
    }

    private fun cancelSwitchAnimator() {
        // Only a running animator is cancelled.
        if (switchAnimator?.isRunning == true) {
            switchAnimator?.cancel()
        }
    }

    private fun recycleBitmaps() {
        try {
            // Each bitmap is recycled at most once, and its field is nulled afterwards. Any
            // Throwable raised here or in recycleImageView is ignored.
            if (scanBitmap1 != null && scanBitmap1?.isRecycled == false) {
                scanBitmap1?.recycle()
            }
            scanBitmap1 = null
            if (scanBitmap2 != null && scanBitmap2?.isRecycled == false) {
                scanBitmap2?.recycle()
            }
            scanBitmap2 = null
            if (scanBitmap3 != null && scanBitmap3?.isRecycled == false) {
                scanBitmap3?.recycle()
            }
            scanBitmap3 = null
            recycleImageView(iv_switch_pic)
        } catch (ignored: Throwable) {
        }
    }

    companion object
}
