/*
 * Shows a ringing fake incoming call that plays the default ringtone at a medium volume while the
 * view exists. Answering runs a callback supplied by the caller and then removes this fragment,
 * and hanging up finishes the activity. The volume is changed in initView and restored in
 * onDestroyView, so each view set-up is paired with one restore.
 */
package com.cylerix.android.keepsafe.ui.fakephone

import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Bundle
import android.view.View
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.util.VolumeUtils
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.fragment_fake_phone_ring.*

class FakePhoneRingFragment : BaseFragment() {
    // Stays null if getRingtone throws or returns nothing, and then play and stop are skipped.
    private var ringtone: Ringtone? = null
    private var answerCallback: (() -> Unit)? = null

    // Returns this so the fragment can be created and configured in one chained expression.
    fun setAnswerCallback(funValue: () -> Unit): FakePhoneRingFragment {
        this.answerCallback = funValue
        return this
    }
    fun getAnswerCallback(): (() -> Unit)? {
        return answerCallback
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fake_phone_ring
    }

    override fun initData() {
    }

    override fun initView(mRootView: View?, savedInstanceState: Bundle?) {
        headerLayout?.visibility = View.GONE
        headerView?.visibility = View.GONE
        // Must stay paired with the restoreVolume call in onDestroyView.
        VolumeUtils.setMediumVolume(requireContext())
        val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        try {
            ringtone = RingtoneManager.getRingtone(requireContext(), notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ringtone?.play()
    }

    override fun setListeners() {
        ivAnswer?.setOnClickListener {
            // The answer callback runs before the block acts on this fragment.
            getAnswerCallback()?.invoke()
            fragmentManager?.apply {
                val transaction = beginTransaction()
                // Removing the fragment ends its view, which runs onDestroyView, so the ringtone
                // stops and the volume is restored.
                transaction?.remove(this@FakePhoneRingFragment)
                transaction?.commit()
            }
        }

        ivHangOff?.setOnClickListener {
            requireActivity().finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ringtone?.stop()
        VolumeUtils.restoreVolume(requireContext())
    }
}
