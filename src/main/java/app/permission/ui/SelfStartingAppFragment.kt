/*
 * Lists installed non-system apps, other than this app itself, for which
 * hasBootCompletedPermission reports true. onLazyLoad runs loadSelfStartingApps on an IO thread to
 * rebuild dangerousApps. One empty-string emission is then observed on the main thread, where
 * onDataLoaded reads the permission property to push the list into the adapter and show its size.
 * Tapping a row opens the settings screen of that row's package through PermissionsHelper.
 */
package app.permission.ui

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.interstitial.getFilteredInstalledPackages
import app.ads.interstitial.hasBootCompletedPermission
import app.ads.interstitial.isNotSelfPackage
import app.ads.interstitial.isSystemApplication
import com.cylerix.android.keepsafe.adapter.SelfStartingAppAdapter
import com.pelrivik.android.base.utils.BitmapUtils
import app.ui.base.BaseListFragment
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.cylerix.android.keepsafe.R as KeepSafeR
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * 自启动权限应用
 */
class SelfStartingAppFragment : BaseListFragment(){
    /**
     * Rebuilt on the IO thread at every load and only read on the main thread after the load has
     * emitted.
     */
    var dangerousApps: ArrayList<DangerousPermissionsApp>? = null

    private var adapter: SelfStartingAppAdapter? = null

    /**
     * Reading this property does the work: with a loaded list it calls the adapter's addAll and
     * writes the list size into tv_count; before the first load it returns without changes.
     */
    private val permission: Unit
        get() {
            val dangers = dangerousApps ?: return
            adapter?.addAll(dangers)
            val tv_count = view?.findViewById<TextView>(KeepSafeR.id.tv_count)
            tv_count?.text = getString(R.string.SensitivePermissions_Items1, dangers.size)
        }

    override fun getLayoutId(): Int {
        return R.layout.fragment_self_starting_app
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideTitleBar()
        showContentView()
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(KeepSafeR.id.recyclerview).layoutManager = layoutManager
        adapter = SelfStartingAppAdapter()
        requireView().findViewById<RecyclerView>(KeepSafeR.id.recyclerview).adapter = adapter
    }


    override fun onLazyLoad() {
        context?.let {
            Observable.create(ObservableOnSubscribe<String> { emitter ->
                loadSelfStartingApps(it, emitter)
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
     * The package name is taken from the tapped item with a safe call, so a null item passes a
     * null package name; 0 is passed as the second argument.
     */
    private fun onItemClick(v: View?, t: DangerousPermissionsApp?, position: Int) {
        logEvent("Authority_MainPage_List2Click")
        PermissionsHelper.openAppSettings(activity, 0,t?.packageName)
    }

    /**
     * Items are built with the three-argument DangerousPermissionsApp constructor, carrying name,
     * package name and PNG-encoded icon bytes, and are kept in package-list order with no sorting.
     */
    private fun loadSelfStartingApps(context: Context, it: ObservableEmitter<String>) {
        dangerousApps = ArrayList()
        val packageManager = context.packageManager
        val packages = getFilteredInstalledPackages(context)
        if (packages != null) {
            for (packageInfo in packages) {
                val name = packageInfo.applicationInfo.loadLabel(packageManager).toString()
                if (isSystemApplication(packageInfo.applicationInfo)) {
                    continue
                }

                // 排除自己
                if (!isNotSelfPackage(context, packageInfo.packageName)) {
                    continue
                }
                val icon = packageInfo.applicationInfo.loadIcon(packageManager)
                val selfStarting = hasBootCompletedPermission(context, packageInfo.packageName)
                if (selfStarting) {
                    dangerousApps?.add(DangerousPermissionsApp(name, packageInfo.packageName, BitmapUtils.drawableToBytes(icon, Bitmap.CompressFormat.PNG)))
                }
            }
        }
        // This single emission is what triggers onDataLoaded; onComplete is never sent.
        it.onNext("")
    }

    private fun onDataLoaded(s:String) {
        permission
    }

    private fun logError(throwable: Throwable) {
        L.e(throwable.message)
    }
}
