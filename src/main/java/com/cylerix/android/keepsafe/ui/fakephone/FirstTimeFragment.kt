/*
 * Shows a first-use screen for the fake call feature. Pressing the use button records an event,
 * stores a flag, runs a callback supplied by the caller and removes this fragment. Pressing back
 * closes the whole activity instead.
 */
package com.cylerix.android.keepsafe.ui.fakephone

import android.os.Bundle
import android.view.View
import com.android.pelrivik.statistics.UpEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.SPHelper
import kotlinx.android.synthetic.main.fragment_fake_phone_first_time.*

class FirstTimeFragment : BaseFragment() {
    private var callback: (() -> Unit)? = null

    // Back always finishes the activity, whatever the base class returns, but its result is still
    // passed on.
    override fun onBackPressed(): Boolean {
        val handled = super.onBackPressed()
        requireActivity().finish()
        return handled
    }

    // Returns this so the fragment can be set up in one chained expression.
    fun setCallback(funValue: () -> Unit): FirstTimeFragment {
        this.callback = funValue
        return this
    }

    fun getCallback(): (() -> Unit)? {
        return this.callback
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fake_phone_first_time
    }

    override fun initData() {
    }

    override fun initView(mRootView: View?, savedInstanceState: Bundle?) {
        headerLayout?.visibility = View.GONE
        headerView?.visibility = View.GONE

        tvUse?.setOnClickListener {
            UpEventUtil.reportEvent("Fakecall_Open_Click")
            // Stores false under this key before the callback runs.
            SPHelper.getInstance().putBoolean("similar_data_stasrt_time_bool_0911", false)
            // If no callback was set, the click still reports the event, writes the flag and
            // removes the fragment.
            getCallback()?.invoke()
            fragmentManager?.apply {
                val transaction = beginTransaction()
                transaction?.remove(this@FirstTimeFragment)
                transaction?.commit()
            }
        }
    }

    override fun setListeners() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
