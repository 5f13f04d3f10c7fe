/*
 * Lists installed non-system apps that hold at least one granted permission type, ordered by how
 * many they hold. onLazyLoad runs loadPermissionApps on an IO thread, which rebuilds dangerousApps
 * and then emits one empty string. That emission is observed on the main thread, where
 * onDataLoaded reads the permission property to fill the adapter and the count label. initView
 * must have created the adapter before that read, and bindListeners makes row clicks open
 * AppDetailActivity for the tapped app.
 */
package app.permission.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.interstitial.countGrantedPermissionTypes
import app.ads.interstitial.getFilteredInstalledPackages
import app.ads.interstitial.isSystemApplication
import lib.app.main.module.event.PermissionRefreshEvent
import com.cylerix.android.keepsafe.adapter.DangerousPermissionsAdapter as DangerousAppAdapter
import com.pelrivik.android.base.utils.BitmapUtils
import app.ui.base.BaseListFragment
import com.pelrivik.android.base.EventBus
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.cylerix.android.keepsafe.R as KeepSafeR
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp
import com.cylerix.android.keepsafe.ui.permission.AppDetailActivity
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * 危险权限应用
 */
class DangerousPermissionFragment : BaseListFragment() {
    /**
     * Replaced with a new list on the IO thread at each load; the main thread reads it only after
     * the load emits, so the observeOn hand-off orders the write before the read.
     */
    var dangerousApps: ArrayList<DangerousPermissionsApp>? = null

    private var adapter: DangerousAppAdapter? = null

    /**
     * A getter with side effects: each read posts PermissionRefreshEvent(true), then, if a list
     * has been loaded, passes it to the adapter's addAll and shows its size in tv_count. A read
     * before any load still posts the event but leaves the list and label untouched.
     */
    private val permission: Unit
        get() {
            EventBus.getInstance().post(PermissionRefreshEvent(true))
            val dangers = dangerousApps ?: return
            adapter?.addAll(dangers)
            val tv_count = view?.findViewById<TextView>(KeepSafeR.id.tv_count)
            tv_count?.text = getString(R.string.SensitivePermissions_Items1, dangers.size)
        }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dangerous_permission
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideTitleBar()
        showContentView()
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(KeepSafeR.id.recyclerview).layoutManager = layoutManager
        adapter = DangerousAppAdapter()
        requireView().findViewById<RecyclerView>(KeepSafeR.id.recyclerview).adapter = adapter
    }


    /**
     * bindToLifecycle ties the subscription to the fragment lifecycle, so loading is cut off once
     * that lifecycle ends instead of delivering into a dead view.
     */
    override fun onLazyLoad() {
        context?.let {
            Observable.create(ObservableOnSubscribe<String> { emitter ->
                loadPermissionApps(it, emitter)
            })
                    .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onDataLoaded(it) }, { logError(it) })
        }

    }

    override fun bindListeners() {
        adapter?.setOnItemClickListener(BaseRecyclerAdapter.ItemClickListener<DangerousPermissionsApp?> { v, t, position -> onItemClick(v, t, position) })
    }


    /**
     * Only the tapped item is used; it is put into the intent under the key
     * DangerousPermissionsApp, and it may be null.
     */
    private fun onItemClick(v: View?, t: DangerousPermissionsApp?, position: Int) {
        logEvent("Authority_MainPage_ListClick")
        startActivity(Intent(context, AppDetailActivity::class.java)
                .putExtra("DangerousPermissionsApp", t))
    }

    /**
     * System apps are skipped, and an app is kept only when countGrantedPermissionTypes reports
     * more than zero; a null package list leaves dangerousApps empty but still emits.
     */
    private fun loadPermissionApps(context: Context, it: ObservableEmitter<String>) {
        dangerousApps = ArrayList()
        val packageManager = context.packageManager
        val packages = getFilteredInstalledPackages(context)
        if (packages != null) {
            for (packageInfo in packages) {
                val name = packageInfo.applicationInfo.loadLabel(packageManager).toString()
                if (isSystemApplication(packageInfo.applicationInfo)) {
                    continue
                }
                val icon = packageInfo.applicationInfo.loadIcon(packageManager)
                val count = context.countGrantedPermissionTypes(packageInfo.packageName)
                if (count > 0) {
                    dangerousApps?.add(DangerousPermissionsApp(name, packageInfo.packageName, BitmapUtils.drawableToBytes(icon, Bitmap.CompressFormat.PNG), count))
                }
            }
        }
        // The comparator sorts by count, largest first: counts 2, 5, 3 become 5, 3, 2, and apps
        // with equal counts keep their scan order because the list sort is stable.
        try {
            dangerousApps?.sortWith { left, right ->
                when {
                    left.count < right.count -> 1
                    left.count > right.count -> -1
                    else -> 0
                }
            }
            logEvent("Authority_MainPage_Show")
        } catch (ignored: Exception) {
            it.onError(Throwable("sortData"))
        }
        it.onNext("")
    }

    private fun onDataLoaded(s:String) {
        permission
    }

    private fun logError(throwable: Throwable) {
        L.e(throwable.message)
    }
}
