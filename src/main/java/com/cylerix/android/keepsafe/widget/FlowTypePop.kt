/*
 * A full-screen popup lists two data types, mobile data and Wi-Fi, in a RecyclerView; picking a
 * row passes its FlowType to the callback and dismisses the popup, while a tap on the rl_flow_type
 * view only dismisses it. All setup runs in initView from the constructor, and showAtEnd displays
 * the popup over the activity's root view. About 100 ms after construction, the list's measured
 * width is copied into the adapter's item_width and the rows are redrawn.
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
import com.cylerix.android.keepsafe.adapter.FlowTypeAdapter
import com.cylerix.android.keepsafe.data.FlowType
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.pelrivik.android.base.utils.CommonUtil

class FlowTypePop(private val activity: Activity, private val callBack: OnFlowTypePopCallBack?) :
        PopupWindow(activity), View.OnClickListener {
    private var adapter: FlowTypeAdapter? = null

    init {
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_flow_type, null)
        view.findViewById<View>(R.id.rl_flow_type).setOnClickListener(this)
        val recyclerView = view.findViewById<View>(R.id.recyclerview) as RecyclerView

        val manager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = manager
        adapter = FlowTypeAdapter()
        recyclerView?.adapter = adapter
        adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.ItemClickListener<FlowType> {
            override fun onItemClick(view: View?, t: FlowType, position: Int) {
                // The callback runs before dismiss, and a null callBack means a selection only
                // closes the popup.
                callBack?.onFlowTypeSelected(t)
                dismiss()
            }
        })
        // Each entry holds a label string and two drawable resources.
        adapter?.add(FlowType(R.string.DataMonitoring_Mobiledata, R.drawable.flow_ic_mobile2, R.drawable.flow_ic_mobile1))
        adapter?.add(FlowType(R.string.DataMonitoring_Wifidata, R.drawable.flow_ic_wifi2, R.drawable.flow_ic_wifi1))
        // 列表布局完成后再取宽度
        BaseApp.postDelayed(Runnable {
            // item_width is shared through FlowTypeAdapter rather than held per instance, so the
            // last popup built sets it for all adapters.
            FlowTypeAdapter.item_width = recyclerView?.width!!
            // Rebinds the rows so they pick up the new width.
            adapter?.notifyDataSetChanged()
        }, 100)

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        contentView = view
        setAnimationStyle(R.style.PopupAnimation_up)
        // Focusable and outside-touchable let the popup take key input and close when touched
        // outside its window.
        isFocusable = true
        isOutsideTouchable = true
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
            // Any exception while showing is printed and swallowed, so the popup simply stays
            // hidden.
            showAtLocation(CommonUtil.getRootView(activity), Gravity.END, 0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    interface OnFlowTypePopCallBack {
        fun onFlowTypeSelected(type: FlowType)
    }
}
