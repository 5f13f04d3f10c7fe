/*
 * Lists shopping apps that the user can add to or remove from a stored collection. initData reads
 * the "from_type" extra and calls loadList. On an io thread, loadList stores each app from
 * AppUtils2 whose package is in getShoppingPackageNames and not yet in the DAO, with on=false. It
 * then reads every stored model, sorts the enabled ones first and hands the list to the adapter on
 * the main thread. The adapter reports taps through onAddItem and onRemoveItem, which flip on,
 * persist the model, refresh that row and set RESULT_OK.
 */
package com.cylerix.android.keepsafe.ui.shopping

import android.graphics.Bitmap
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepsafe.ViewIds
import com.cylerix.android.keepsafe.adapter.ShoppingItemListener
import com.cylerix.android.keepsafe.adapter.ShoppingListAdapter
import com.cylerix.android.keepsafe.data.local.helper.ShoppingDaoHelper
import com.cylerix.android.keepsafe.data.model.ShoppingModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.AdFreeHelper
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.util.getShoppingPackageNames
import app.storage.AppUtils2
import com.pelrivik.android.base.utils.BitmapUtils
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.ActivityUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShoppingListActivity : BaseActivity(), ShoppingItemListener {

    /**
     * Stays null until initData runs; getIntExtra gives 0 when the extra is missing, and it stays
     * null only if there is no intent.
     */
    private var fromType: Int? = null

    /**
     * Built on the first getDaoHelper call, which is normally on the io thread inside loadList;
     * the default lazy mode is synchronized, so it is created once.
     */
    private val mGameDaoHelper by lazy {
        ShoppingDaoHelper()
    }

    private var mAdapter: ShoppingListAdapter? = null

    override fun getLayoutId() = R.layout.activity_game_list_layout

    override fun initViews(savedInstanceState: Bundle?) {
        initTitleBar()
        titleBarView?.setSubPageTitle(R.string.Onlineshopping_title_add)

        val linearLayoutManager = LinearLayoutManager(this)
        mAdapter = ShoppingListAdapter(this)
        findViewById<RecyclerView>(ViewIds.recyclerview)?.layoutManager = linearLayoutManager
        findViewById<RecyclerView>(ViewIds.recyclerview)?.adapter = mAdapter
    }

    override fun initListeners() {
    }

    override fun initData() {
        val intent = this.intent
        fromType = intent?.getIntExtra("from_type", 0)
        loadList()
    }

    override fun bindViews() {
    }

    override fun onBackPressed() {
        handleBackAction()
        super.onBackPressed()
    }

    override fun onBackClick() {
        handleBackAction()
        finish()
    }

    /**
     * Values 1 and 2 both call ActivityUtils.onExit; 0, any other number or null does nothing
     * before the caller finishes the screen.
     */
    private fun handleBackAction() {
        fromType?.let {
            if (fromType == 0) {
                // nothing to do for from_type 0
            } else if (fromType == 1) {
                ActivityUtils.onExit(this)
            } else if (fromType == 2) {
                ActivityUtils.onExit(this)
            }
        }
    }

    private fun getDaoHelper(): ShoppingDaoHelper {
        return mGameDaoHelper
    }

    private fun loadList() {
        showLoadingDialog()
        Observable.create<MutableList<ShoppingModel>> { subscriber ->
            // Installed shopping apps not yet in the store are offered, not yet on the grid.
            for (app in AppUtils2.getInstalledApps(applicationContext)) {
                // Skipping packages that already have a row keeps any stored on flag, so a game
                // the user enabled earlier is not reset.
                if (app.packageName in getShoppingPackageNames() && getDaoHelper().queryForPackageName(app.packageName) == null) {
                    // Writes the new row disabled, so it shows as addable until the user taps add.
                    getDaoHelper().update(ShoppingModel(app.packageName, app.name,
                        BitmapUtils.drawableToBytes(app.applicationInfo.loadIcon(packageManager), Bitmap.CompressFormat.PNG), false))
                }
            }
            val models = getDaoHelper().all
            // Sorts on the negated flag, and false sorts before true, so enabled items come first;
            // sortWith is stable, so [off A, on B, off C] becomes [B, A, C].
            models.sortWith(Comparator { o1, o2 ->
                return@Comparator compareValues(!o1.on, !o2.on)
            })
            // Emits a single list and never completes; the subscription ends with the lifecycle
            // binding.
            subscriber?.onNext(models)
        }
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ models ->
                this@ShoppingListActivity.dismissLoadingDialog()
                mAdapter?.addAll(models)
            }, {
                this@ShoppingListActivity.dismissLoadingDialog()
                // Any failure while reading apps, icons or the DAO only dismisses the dialog and
                // prints the trace, and no rows are added.
                it.printStackTrace()
            })
    }

    override fun onAddItem(position: Int, model: ShoppingModel?) {
        if (AdFreeHelper.isEnabled()) {
            markAdded(model, position)
        } else {
            markAdded(model, position)
        }
    }

    /**
     * A null model still refreshes the row and reports RESULT_OK.
     */
    override fun onRemoveItem(position: Int, model: ShoppingModel?) {
        model?.let {
            it.on = false
            getDaoHelper().update(it)
        }
        mAdapter?.notifyItemChanged(position)
        // RESULT_OK lets the calling screen know the stored selection may have changed.
        setResult(RESULT_OK)
    }

    /**
     * The toast is shown before the null check, so it appears even when the model is null.
     */
    private fun markAdded(model: ShoppingModel?, position: Int) {
        ToastUtils.showToast(R.string.Onlineshopping_txt_added_toast)
        model?.let {
            it.on = true
            getDaoHelper().update(it)
            logEvent("Onlineshopping_Mainpage_Addgame")
        }
        mAdapter?.notifyItemChanged(position)
        setResult(RESULT_OK)
    }
}
