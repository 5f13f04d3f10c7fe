/*
 * Base for a bottom-anchored, non-focusable floating window whose height comes from the subclass
 * in mode 0 and from the full screen height otherwise. startDismissAnimation shrinks, fades and
 * slides the vgShow child toward FloatWindow's guide view over one second. When that finishes, it
 * closes this window, clears FloatWindow's permissionViewBase reference and shows the guide float.
 * The closed flag is shared between close and the animation listener so that a window already
 * closed is not closed or replaced again.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import app.base.AppContextHolder
import app.storage.AppUtils2
import com.cylerix.android.keepsafe.R
import com.pelrivik.android.base.BaseFloatView

/** 权限授予弹窗 * */
abstract class PermissionViewBase(context: Context?, var mode: Int) : BaseFloatView(context) {
    var closed: Boolean = false
    var dismissAniSet: AnimatorSet? = null

    /**
     * Runs during base construction, so in mode 0 the subclass getLayoutHeight is called before
     * the subclass's own property initializers have run.
     */
    init {
        applyWindowParams()
    }

    override fun close() {
        super.close()
        // Set before cancelling because AnimatorSet.cancel also fires onAnimationEnd, which must
        // see closed as true and return instead of calling close again.
        closed = true
        dismissAniSet?.cancel()
    }

    override fun getLayoutResourceId(): Int {
        return 0
    }

    override fun dismiss() {
        close()
    }

    private fun applyWindowParams() {
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        windowParams.gravity = Gravity.BOTTOM
        if (mode == 0) {
            windowParams.height = getLayoutHeight()
        } else {
            windowParams.height = AppUtils2.getScreenHeight(context)
        }
    }

    abstract fun getLayoutHeight(): Int

    fun startDismissAnimation() {
        super.prepareDismiss()
        val height = AppUtils2.getScreenHeight(context)
        val guideFloatViewPoint = IntArray(2)
        FloatWindow.instance.guideFloatView?.getLocationOnScreen(guideFloatViewPoint)
        // A location of (0,0), which is also what stays in the array when there is no guide view,
        // sends the view up by half the screen. Otherwise, screen 2000, layout height 600 and
        // guide y 400 give 300 + 400 - 2000 = -1300.
        val targetYValue = when {
            guideFloatViewPoint[0] == 0 && guideFloatViewPoint[1] == 0 -> -(height / 2).toFloat()
            else -> getLayoutHeight() / 2 + guideFloatViewPoint[1] - height.toFloat()
        }

        val transAnim = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "translationY", 0f, targetYValue)
        val transAnim2 = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.vgShow),
            "translationX",
            0f,
            AppUtils2.getScreenWidth(context) / 2f
        )
        val scaleXAnim = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "scaleX", 1.0f, 0.2f)
        val scaleYAnim = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "scaleY", 1.0f, 0.2f)
        val alphaAnim = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "alpha", 1f, 0f)
        dismissAniSet = AnimatorSet()
        dismissAniSet?.playTogether(transAnim, transAnim2, alphaAnim, scaleXAnim, scaleYAnim)
        dismissAniSet?.duration = 1000
        dismissAniSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                if (closed) {
                    return
                }
                close()
                FloatWindow.instance.permissionViewBase = null
                FloatWindow.instance.showGuideFloat(AppContextHolder.getInstance().getContext(), 0)
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
        })
        dismissAniSet?.start()
    }

    companion object
}
