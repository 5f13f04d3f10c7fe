/*
 * A full-screen popup reuses the pop_flow_type layout to list game titles as plain strings;
 * picking a row passes the text to the callback and dismisses the popup, while a tap on the
 * rl_flow_type view only dismisses it. initView builds everything from the constructor, and
 * showAtEnd shows the popup over the activity's root view. About 100 ms later the list's width
 * goes into GameTitleAdapter.item_width and the rows are redrawn.
 */
package com.cylerix.android.keepsafe.widget

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepsafe.adapter.GameTitleAdapter
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.pelrivik.android.base.utils.CommonUtil

class GameTitlePop(private val activity: Activity, private val callBack: OnGameTitlePopCallBack?) :
        PopupWindow(activity), View.OnClickListener {
    private var adapter: GameTitleAdapter? = null

    init {
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_flow_type, null)
        view.findViewById<View>(R.id.rl_flow_type).setOnClickListener(this)
        val recyclerView = view.findViewById<View>(R.id.recyclerview) as RecyclerView

        val manager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = manager
        adapter = GameTitleAdapter()
        recyclerView?.adapter = adapter
        adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.ItemClickListener<String> {
            override fun onItemClick(view: View?, t: String, position: Int) {
                // The callback receives the displayed, localized string, not an id.
                callBack?.onGameTitleSelected(t)
                dismiss()
            }
        })
        // Only one entry is added: the feedback title from resources.
        adapter?.add(activity?.getString(R.string.GameAcceleration_Feedback))
        // 列表布局完成后再取宽度
        BaseApp.postDelayed(Runnable {
            // GameTitleAdapter.item_width is shared, not per instance, so each new popup
            // overwrites it.
            GameTitleAdapter.item_width = recyclerView?.width!!
            // Rebinds the rows so they use the new width.
            adapter?.notifyDataSetChanged()
        }, 100)

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        contentView = view
        setAnimationStyle(R.style.PopupAnimation_up)
        isFocusable = true
        isOutsideTouchable = true
        // The background is fully transparent, so only the inflated layout shows.
        setBackgroundDrawable(ColorDrawable(0))
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rl_flow_type -> {
                this.dismiss()
            }
        }
    }

    fun showAtEnd() {
        try {
            // Exceptions from showing are printed and swallowed, and the popup then stays hidden.
            showAtLocation(CommonUtil.getRootView(activity), Gravity.END, 0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    interface OnGameTitlePopCallBack {
        fun onGameTitleSelected(title: String)
    }
}
