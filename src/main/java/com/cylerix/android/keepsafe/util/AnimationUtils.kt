/*
 * Runs a fly-to-target animation. A full-window transparent LinearLayout is added on top of the
 * activity's decor view, and an ImageView copying the start view's size, position and drawable is
 * placed in it. The copy then moves toward the target's centre while it shrinks. When the 300 ms
 * set ends, the copy is hidden, removal of the overlay is posted, and then the listener is told
 * the animation ended. flyToTargetIfValid only screens out null arguments before calling
 * flyToTarget.
 */
package com.cylerix.android.keepsafe.util

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * 抛物线动画
 *
 * @param startView   开始view
 * @param targetView  目标view
 * @param activity    Activity
 * @param listener    动画监听
 */
@SuppressLint("RtlHardcoded")
fun flyToTargetIfValid(startView: View?, targetView: View?, activity: Activity?, listener: AddTaskAnimationListener?) {
    // Any null argument silently skips the animation, and the listener is never called.
    if (activity === null || targetView === null || startView === null) {
        return
    }
    flyToTarget(activity, startView, targetView, listener)
}

/**
 * 抛物线动画
 *
 * @param activity    Activity
 * @param startView   开始view
 * @param targetView  目标view
 * @param listener    动画监听
 */
@SuppressLint("RtlHardcoded")
fun flyToTarget(activity: Activity, startView: View, targetView: View, listener: AddTaskAnimationListener?) {

    //先拿到当前视图的layout
    val rootContainer = addOverlayLayout(activity)

    //创建一个ImageView对象
    val imageView = ImageView(activity)
    //将ImageView添加进去
    rootContainer.addView(imageView)

    val startLocation = IntArray(2)
    val endLocation = IntArray(2)
    //获取开始和结束的坐标
    startView.getLocationInWindow(startLocation)
    targetView.getLocationInWindow(endLocation)

    val startLParams = startView.layoutParams
    val endLParams = targetView.layoutParams

    //设置imageView的宽高，并设置显示位置
    val imageViewLparams = LinearLayout.LayoutParams(startLParams.width,
            startLParams.height)
    // The overlay covers the decor view from the window origin, so window coordinates can be used
    // directly as margins.
    imageViewLparams.leftMargin = startLocation[0]
    imageViewLparams.topMargin = startLocation[1]
    imageView.layoutParams = imageViewLparams

    //imageView将需要平移的view的drawable设置进去
    if (startView is ImageView) {
        imageView.setImageDrawable((startView as ImageView).drawable)
    }

    // Moves the copy's top-left corner to the target's centre. For example, start x 100 and target
    // x 300 with width 80 give distX = 300 - 100 + 40 = 240.
    val distX = endLocation[0] - startLocation[0] + endLParams.width / 2
    val distY = endLocation[1] - startLocation[1] + endLParams.height / 2
    //X方向的移动距离
    val translateX = TranslateAnimation(0f, distX.toFloat(), 0f, 0f)
    //线性差值器
    translateX.interpolator = LinearInterpolator()
    translateX.repeatCount = 0
    translateX.fillAfter = true

    //Y方向的移动距离
    val translateY = TranslateAnimation(0f, 0f, 0f, distY.toFloat())
    translateY.interpolator = LinearInterpolator()
    translateY.repeatCount = 0
    //该方法是动画保持在最后播放完的状态,如果不设置回到最初始位置
    translateX.fillAfter = true

    //缩放动画
    val animation = ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f)
    animation.interpolator = LinearInterpolator()
    animation.fillAfter = true

    //把动画加入到集合中
    val mAnimationSet = AnimationSet(false)
    //该方法是动画保持在最后播放完的状态,如果不设置回到最初始位置
    mAnimationSet.fillAfter = false
    mAnimationSet.addAnimation(animation)
    mAnimationSet.addAnimation(translateY)
    mAnimationSet.addAnimation(translateX)
    //设置动画时间和样式
    mAnimationSet.duration = 300
    mAnimationSet.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            listener?.onAnimationStart(animation)
        }

        override fun onAnimationEnd(animation: Animation) {
            //动画结束，隐藏view
            imageView.visibility = View.GONE
            // Posting defers removing the overlay until after the current animation callback
            // returns.
            rootContainer.post { (rootContainer.parent as? ViewGroup)?.removeView(rootContainer) }
            listener?.onAnimationEnd(animation)
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    })
    imageView.startAnimation(mAnimationSet)
}

/**
 * 整个view必须有一个和window一样的大小，并且在其他所有view之上，这样才能处理转场动画事件
 */
@SuppressLint("RestrictedApi", "ResourceType")
fun addOverlayLayout(activity: Activity): ViewGroup {
    //首先取出rootView
    val window = activity.window
    val contentView = window.decorView as ViewGroup
    val rootContainer = LinearLayout(activity)
    val rootLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
    rootContainer.layoutDirection = View.LAYOUT_DIRECTION_LTR
    rootContainer.layoutParams = rootLayoutParams
    rootContainer.setBackgroundResource(android.R.color.transparent)
    // Each call adds a new overlay, and only flyToTarget's end callback removes it.
    contentView.addView(rootContainer)
    return rootContainer
}
