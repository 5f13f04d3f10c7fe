/*
 * Hosts a fake incoming-call flow in fakePhoneContainer and picks its entry point from a stored
 * flag. When the flag is true (also its default when unset), the flow starts at FirstTimeFragment;
 * otherwise it opens straight on the ring screen. Each step adds a new fragment to the same
 * container instead of replacing the earlier one. The back button works only while the flag is
 * true.
 */
package com.cylerix.android.keepsafe.ui.fakephone

import android.os.Bundle
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import app.storage.KeyValueStore

class FakePhoneActivity: BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_fake_phone
    }

    private fun addFakeCallFragment() {
        // The answer fragment is added over the ring fragment, which remains in the container
        // underneath.
        val fakeCallFragment = FakePhoneAnswerFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fakePhoneContainer, fakeCallFragment)
        transaction.show(fakeCallFragment)
        // commit is asynchronous, so the fragment attaches on a later main-thread pass.
        transaction.commit()
    }

    private fun addRingFragment() {
        // The flow runs FirstTimeFragment, then FakePhoneRingFragment, then FakePhoneAnswerFragment, each started
        // by the previous one's next callback.
        val ringFragment = FakePhoneRingFragment().setAnswerCallback {
            addFakeCallFragment()
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fakePhoneContainer, ringFragment)
        transaction.show(ringFragment)
        transaction.commit()
    }

    private fun addFirstTimeFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = FirstTimeFragment().setCallback {
            addRingFragment()
        }
        transaction.add(R.id.fakePhoneContainer, fragment)
        transaction.show(fragment)
        transaction.commit()
    }

    private fun isFirstTime(): Boolean {
        // Defaults to true, so a missing key counts as a first visit; this activity only reads the
        // flag.
        return KeyValueStore.getInstance().getBoolean("similar_data_stasrt_time_bool_0911", true)
    }

    override fun onBackPressed() {
        // When the flag is false, back presses are swallowed and the activity stays open.
        if (!isFirstTime()) {
            return
        }
        super.onBackPressed()
    }

    override fun initData() {
    }

    override fun initViews() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Logged on every launch, before the toolbar is set up.
        logEvent("Sum_FakeCall_Use")
        initToolbar()
        // initToolbar runs first, before titleBar is used.
        titleBar.setSubPageTitle(R.string.Fakecall_title)
        if (isFirstTime()) {
            addFirstTimeFragment()
        } else {
            addRingFragment()
        }
    }

    override fun releaseResources() {
    }
}
