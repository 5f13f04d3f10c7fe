/*
 * Lists installed apps that are not system apps, pass PackageUtils.isValidApp and are reported by
 * AppPermissionUtils.isSelfStarting, in the order the package scan returns them. The scan runs on
 * an io thread inside an Observable that emits once. setList then fills the adapter and shows the
 * count on the main thread. Tapping an item opens the permission settings for that package through
 * PermissionsHelper. Unlike the dangerous-permissions list, there is no sort, no usage event after
 * the scan and no RxBus post.
 */
package com.cylerix.android.keepsafe.ui.permission

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepsafe.R.id
import com.cylerix.android.keepsafe.adapter.SelfStartingAppAdapter
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.util.AppPermissionUtils
import com.cylerix.android.keepsafe.util.PackageUtils
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.BitmapUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class SelfStartingAppFragment : BaseFragment() {
    private var mSelfStartingAppAdapter: SelfStartingAppAdapter? = null
    /**
     * Holds self-starting apps despite its name; items use the DangerousPermissionsApp constructor
     * without a count argument.
     */
    private var mDangerousPermissionsApps: ArrayList<DangerousPermissionsApp>? = null
    override fun getCreateViewLayoutId(): Int {
        return R.layout.fragment_self_starting_app
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideStatusBar()
        hideTitleBar()
        val mLinearLayoutManager = LinearLayoutManager(context)
        // The recycler view is required; the !! throws if the fragment view or the list is
        // missing.
        this.view?.findViewById<RecyclerView>(R.id.recyclerview)!!.layoutManager = mLinearLayoutManager
        mSelfStartingAppAdapter = SelfStartingAppAdapter()
        this.view?.findViewById<RecyclerView>(R.id.recyclerview)!!.adapter = mSelfStartingAppAdapter
    }

    override fun initListener() {
        mSelfStartingAppAdapter?.setOnItemClickListener(BaseRecyclerAdapter.ItemClickListener { _, bean, _ ->
            onClickEvent("Authority_MainPage_List2Click")
            // The package name comes from the clicked item, which may be null here, so a null
            // package name can reach the helper.
            PermissionsHelper.openPermissionSettings(
                activity, 0, bean?.packageName
            )
        })
    }

    override fun initData() {
        // When the fragment is not attached, the scan is skipped and the list stays empty.
        val context = this.context ?: return
        val mSubscription = Observable.create(ObservableOnSubscribe<Any> {
            mDangerousPermissionsApps = arrayListOf()

            val packageManager = context.packageManager
            val allApplicationInfos = PackageUtils.getInstalledPackages(context)
            allApplicationInfos?.forEach {
                val label: String = it.applicationInfo.loadLabel(packageManager).toString()
                // The || short-circuits, so isValidApp is called only for non-system apps.
                if (PackageUtils.isSystemApp(it.applicationInfo) || !PackageUtils.isValidApp(context, it.packageName)) {
                    return@forEach
                }

                // The icon is loaded for each remaining app, even one that the self-starting check
                // then rejects.
                val icon: Drawable = it.applicationInfo.loadIcon(packageManager)
                // Only packages for which isSelfStarting returns true are added, each with its
                // icon encoded as PNG bytes.
                if (AppPermissionUtils.isSelfStarting(context, it.packageName)) {
                    mDangerousPermissionsApps?.add(
                        DangerousPermissionsApp(
                            label,
                            it.packageName,
                            BitmapUtils.drawableToBytes(
                                icon, Bitmap.CompressFormat.PNG
                            )
                        )
                    )
                }
            }

            // The value is ignored; it signals the subscriber to call setList, and with no try
            // block any scan exception reaches the error branch.
            it.onNext("")
        })

        // The scan runs on Schedulers.io(), and setList or the error log runs on the Android main
        // thread.
        mSubscription.compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setList()
            }, {
                // Failures are only logged, so the list and the count stay unfilled.
                L.e(it.message)
            })
    }

    private fun setList() {
        mDangerousPermissionsApps?.run {
            mSelfStartingAppAdapter?.addAll(this)
            // The text shows the number of listed apps, for example 2 when two packages passed
            // every check.
            view?.findViewById<TextView>(R.id.tv_count)?.text = getString(R.string.SensitivePermissions_Items1, size)
        }
    }
}
