/*
 * Shows the security items the user has chosen to ignore, and lets the user restore them one at a
 * time or all at once. loadIgnoreList reads the items through an Observable and passes them to
 * onIgnoreListLoaded, which fills ignoreList, the same list the lazily built adapter displays.
 * Both removal paths drop the item from ignoreList and call SafeCheckIgnoreData.resetIgnoreTime
 * with the key from getIgnoreTag, so the screen and the stored ignore times change together.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R

import app.pager.adapter.SecurityListAdapter
import com.pelrivik.android.base.coustom.view.TitleBarListener
import com.cylerix.android.keepsafe.data.SafeCheckIgnoreData
import app.ads.interstitial.SchedulerProvider

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import kotlinx.android.synthetic.main.activity_ignore_list.*

class IgnoreListActivity : BaseActivity() {
    // The adapter keeps a reference to this exact list, so it is only changed in place with clear,
    // addAll or remove, each followed by notifyDataSetChanged.
    val ignoreList: ArrayList<Security> = ArrayList()
    val adapter: SecurityListAdapter by lazy {
        SecurityListAdapter(this@IgnoreListActivity, ignoreList)
    }

    override fun initView(savedInstanceState: Bundle?) {
        emptyRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ignore_list
    }

    override fun initView() {
        setupTitleBar()
        titleBar.setSubPageTitle(R.string.more_txt_ignorelist)
        titleBar.setTitleBar(object : TitleBarListener {
            override fun onTitlePressed() {

            }

            override fun onTitleRight2TipPressed() {

            }

            override fun onTitleRightTipPressed() {
                // iterate over a copy, the list is changed inside the loop
                for (security in ignoreList.toList()) {
                    ignoreList.remove(security)
                    // A type that getIgnoreTag does not map produces an empty key here.
                    SafeCheckIgnoreData.resetIgnoreTime(getIgnoreTag(security))
                }

                adapter.notifyDataSetChanged()
            }

            override fun onTitleLeftTipPressed() {
                finish()
            }

            override fun onRightCustomViewPressed() {
            }
        })
        titleBar.setPageRightBtn(this, -1, R.string.more_txt_removeall)
        loadIgnoreList()
    }


    override fun initPresenter() {

    }

    override fun setListeners() {
        adapter.listener = object : SecurityListAdapter.SecurityClickListener {
            override fun onItemClick(security: Security?) {
                // A null item, or a type with no mapping, gives an empty tag. The list removal and
                // the adapter refresh still happen.
                val ignoreTag = getIgnoreTag(security)
                ignoreList.remove(security)
                adapter.notifyDataSetChanged()
                SafeCheckIgnoreData.resetIgnoreTime(ignoreTag)
            }
        }
    }

    fun loadIgnoreList() {
        // The emitter is typed Any, so the single value is cast back to List<Security> in
        // subscribe. bindToLifecycle ties the subscription to this activity's lifecycle.
        Observable.create(ObservableOnSubscribe<Any> { subscriber -> fetchIgnoreList(subscriber) }).compose(bindToLifecycle())
            .compose(SchedulerProvider.applySchedulers()).subscribe { o -> onIgnoreListLoaded(o as List<Security>) }

    }

    // Emits exactly one value, the whole ignored list, and then completes.
    fun fetchIgnoreList(subscriber: ObservableEmitter<Any>) {
        subscriber.onNext(SafeCheckIgnoreData.getIgnoredItems(this))
        subscriber.onComplete()
    }

    fun onIgnoreListLoaded(o: List<Security>) {
        ignoreList.clear()
        ignoreList.addAll(o)
        // The adapter is attached to the RecyclerView only here, after the first load.
        emptyRecyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    // maps a security item type to the key of its ignore time
    fun getIgnoreTag(security: Security?): String {
        // Types not listed, and a null item, leave the tag empty. For example, type 0 gives
        // "root_ignore_time" and type 5 gives "".
        var tag = ""

        when (security?.type) {
            -1 -> tag = "time_ignore_time"
            0 -> tag = "root_ignore_time"
            1 -> tag = "adb_ignore_time"
            9 -> tag = "ACCESS_IGNORE_TIME"
            10 -> tag = "APP_IGNORE_TIME"
            10001 -> tag = "VIRUS_ignore_time"
        }

        return tag
    }
}
