/*
 * Lists installed non-system apps that hold at least one dangerous permission, with the highest
 * count first. initView attaches a layout manager and adapter to the recycler view. initData scans
 * packages on an io thread inside an Observable and emits a single signal. setList then runs on
 * the main thread: it posts RefreshEvent(true), fills the adapter and shows the count. The list
 * field is shared between the background scan and setList and is replaced on each initData run.
 * Tapping an item opens AppDetailActivity with that item as an extra.
 */
package com.cylerix.android.keepsafe.ui.permission

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepsafe.R.id
import com.cylerix.android.keepsafe.adapter.DangerousPermissionsAdapter
import com.cylerix.android.keepsafe.command.RefreshEvent
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.util.AppPermissionUtils
import com.cylerix.android.keepsafe.util.PackageUtils
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.BitmapUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class DangerousPermissionsAppFragment : BaseFragment() {
    private var mDangerousPermissionsAdapter: DangerousPermissionsAdapter? = null
    /**
     * Written on the io thread during the scan and read on the main thread in setList, which runs
     * only after the scan emits.
     */
    private var mDangerousPermissionsApps: ArrayList<DangerousPermissionsApp>? = null
    override fun getCreateViewLayoutId(): Int {
        return R.layout.fragment_dangerous_permission
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideStatusBar()
        hideTitleBar()
        val mLinearLayoutManager = LinearLayoutManager(context)
        // The recycler view is required; the !! throws if the fragment view or the list is
        // missing.
        this.view?.findViewById<RecyclerView>(R.id.recyclerview)!!.layoutManager = mLinearLayoutManager
        mDangerousPermissionsAdapter = DangerousPermissionsAdapter()
        this.view?.findViewById<RecyclerView>(R.id.recyclerview)!!.adapter = mDangerousPermissionsAdapter
    }

    override fun initListener() {
        mDangerousPermissionsAdapter?.setOnItemClickListener(BaseRecyclerAdapter.ItemClickListener { _, bean, _ ->
            onClickEvent("Authority_MainPage_ListClick")
            // The item goes into the Intent under the key "DangerousPermissionsApp", which
            // AppDetailActivity reads back under the same key.
            startActivity(Intent(context, AppDetailActivity::class.java).putExtra("DangerousPermissionsApp", bean))
        })
    }

    override fun initData() {
        // When the fragment is not attached, nothing is loaded and the list stays empty.
        val context = this.context ?: return
        val mSubscription = Observable.create(ObservableOnSubscribe<Any> {
            mDangerousPermissionsApps = arrayListOf()

            val packageManager = context.packageManager
            val allApplicationInfos = PackageUtils.getInstalledPackages(context)
            allApplicationInfos?.forEach {
                // The label is loaded for every package, including system apps that the next check
                // skips.
                val label: String = it.applicationInfo.loadLabel(packageManager).toString()
                if (PackageUtils.isSystemApp(it.applicationInfo)) {
                    return@forEach
                }

                // Icons are stored as PNG bytes rather than Drawables, so each item carries only
                // plain data.
                val icon: Drawable = it.applicationInfo.loadIcon(packageManager)
                val size: Int = AppPermissionUtils.getDangerousPermissionCount(context, it.packageName)
                // Apps with zero dangerous permissions are dropped, so every listed app has a
                // count of at least 1.
                if (size > 0) {
                    mDangerousPermissionsApps?.add(
                        DangerousPermissionsApp(
                            label,
                            it.packageName,
                            BitmapUtils.drawableToBytes(
                                icon, Bitmap.CompressFormat.PNG
                            ),
                            size
                        )
                    )
                }
            }

            //设置数组为有权限按数量排序
            try {
                mDangerousPermissionsApps?.run {
                    // Descending by count: counts 3, 7, 5 sort to 7, 5, 3; equal counts keep their
                    // scan order because sortWith is a stable sort.
                    val comparator: Comparator<DangerousPermissionsApp> = Comparator<DangerousPermissionsApp> { left, right ->
                        when {
                            left.count < right.count -> 1
                            left.count > right.count -> -1
                            else -> 0
                        }
                    }
                    sortWith(comparator)
                }
                // This usage event is recorded from the io thread, once per successful scan.
                onClickEvent("Authority_MainPage_Show")
            } catch (e: Exception) {
                // The error branch logs "sortData"; the onNext below is then dropped, because the
                // emitter has already terminated.
                it.onError(Throwable("sortData"))
            }
            // The emitted value is ignored; it only tells the subscriber to call setList.
            it.onNext("")
        })

        // The work runs on Schedulers.io(), and both results and errors are handled on the Android
        // main thread.
        mSubscription.compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setList()
            }, {
                L.e(it.message)
            })
    }

    private fun setList() {
        // Posted on every successful load, even when no app qualifies.
        RxBus.getInstance().post(RefreshEvent(true))
        mDangerousPermissionsApps?.run {
            mDangerousPermissionsAdapter?.addAll(this)
            // The count shown is the list size; for example, 4 apps formats
            // SensitivePermissions_Items1 with 4.
            view?.findViewById<TextView>(R.id.tv_count)?.text = getString(R.string.SensitivePermissions_Items1, size)
        }
    }
}
