/*
 * Shows an in-call screen whose elapsed-time label counts up once per second, and whose hang-up
 * button closes the host activity. initView starts the timer. The timer's stream is bound to the
 * fragment lifecycle, so it stops at DESTROY_VIEW, and each tick is formatted on the main thread
 * into the label.
 */
package com.cylerix.android.keepsafe.ui.fakephone

import android.os.Bundle
import android.view.View
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsecure.R
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_fake_phone_answer.*
import java.util.concurrent.TimeUnit

class FakePhoneAnswerFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_fake_phone_answer
    }

    override fun initData() {
    }

    override fun initView(mRootView: View?, savedInstanceState: Bundle?) {
        headerLayout?.visibility = View.GONE
        headerView?.visibility = View.GONE
        startTimer()
        ivHangOff?.setOnClickListener {
            requireActivity().finish()
        }
    }

    override fun setListeners() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun startTimer() {
        // interval emits 0, 1, 2 and so on, with the first value after one second, so the label
        // first shows "00:00" one second in. The ticks are Long values, which onNext casts back.
        Observable.interval(1, TimeUnit.SECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    showDuration(t as Long)
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    private fun showDuration(time: Long) {
        // The safe call skips the update when the label view is not available.
        tvDuration?.let {
            it.text = formatDuration(time)
        }
    }

    /**
     * Hours appear only when nonzero and are not wrapped. For example, 3725 gives 1 h, 2 min and 5
     * s, so "01:02:05", while 75 gives "01:15".
     */
    fun formatDuration(duration: Long): String {
        val times = StringBuffer()
        val hour = duration / 3600
        val minute = duration % 3600 / 60
        val second = duration % 60

        if (hour > 0) {
            val str = String.format("%02d:", hour)
            times.append(str)
        }

        var str = String.format("%02d:", minute)
        times.append(str)

        str = String.format("%02d", second)
        times.append(str)

        val ret = times.toString()
        times.setLength(0)

        return ret
    }
}
