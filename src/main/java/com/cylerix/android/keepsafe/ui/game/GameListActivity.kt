/*
 * Lists the installed apps so the user can mark them as games or unmark them. loadGameList reads
 * the installed apps and the cached "game_list" on an io thread, sorts them, and hands them to the
 * adapter on the main thread. The adapter's onItemDeselected and onItemSelected callbacks insert
 * or delete a GameModel through GameDaoHelper, redraw that row and set RESULT_OK. fromType from
 * the intent decides whether leaving also calls NavigationUtils.goBack before the activity
 * finishes.
 */
package com.cylerix.android.keepsafe.ui.game

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.local.helper.GameDaoHelper
import com.cylerix.android.keepsafe.data.model.GameModel
import com.cylerix.android.keepsafe.data.net.model.GameListModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.pelrivik.android.base.model.AppInfo
import app.storage.AppUtils2
import com.pelrivik.android.base.utils.BitmapUtils
import app.storage.KeyValueStore
import app.base.lib.core.utils.NavigationUtils
import app.game.adapter.AppItemListener
import app.game.adapter.AppListAdapter
import app.ads.interstitial.NetworkUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GameListActivity : BaseActivity(), AppItemListener {
    private var adapter: AppListAdapter? = null
    private var daoHelper: GameDaoHelper? = null
    /**
     * Set from the "from_type" extra, which defaults to 0; values 1 and 2 change the back
     * behavior.
     */
    private var fromType: Int? = null

    override fun initData() {
        fromType = intent?.getIntExtra("from_type", 0)
        daoHelper = GameDaoHelper()
        loadGameList()
    }

    private fun navigateBackByType() {
        when (fromType) {
            // Type 0 adds nothing, and the caller's own finish or back handling closes the
            // activity; types 1 and 2 also call goBack first.
            0 -> {
            }
            1 -> NavigationUtils.goBack(this@GameListActivity)
            2 -> NavigationUtils.goBack(this@GameListActivity)
        }
    }

    private fun loadGameList() {
        showLoadingDialog()
        Observable.create(ObservableOnSubscribe<List<AppInfo>> { emitter ->
            val appList = AppUtils2.getInstalledApps(this@GameListActivity.applicationContext)
            var gameListModel = KeyValueStore.getInstance()
                .getObject("game_list", GameListModel::class.java)
            // Sorting keys are Booleans, so false sorts before true. With apps A (added, listed),
            // B (not added, unlisted) and C (not added, listed), the order is C, B, A: unadded
            // games come first, and listed ones lead within each group.
            if (gameListModel != null && !gameListModel.data.isNullOrEmpty()) {
                // ordered by whether the game is already added, then by presence in the stored game list
                appList.sortWith(compareBy(
                    { app: AppInfo ->
                        this@GameListActivity.daoHelper?.hasGame(
                            app.packageName
                        )
                    },
                    { app: AppInfo ->
                        gameListModel?.data?.let {
                            !it.contains(
                                app.packageName
                            )
                        }
                    }))
            } else if (appList.size > 1) {
                // With no stored list, apps are ordered only by whether they are already added,
                // unadded first; a single app needs no sort.
                appList.sortWith(Comparator { app1, app2 ->
                    compareValues(
                        this@GameListActivity.daoHelper?.hasGame(app1.packageName),
                        this@GameListActivity.daoHelper?.hasGame(app2.packageName)
                    )
                })
            }
            // Emits the sorted list once; the result is delivered to the adapter on the main
            // thread.
            emitter.onNext(appList)
        })
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onGameListLoaded(this, it) },
                { logError(it) }
            )
    }

    private fun onGameListLoaded(activity: GameListActivity, apps: List<AppInfo>) {
        activity.dismissLoadingDialog()
        // The loading dialog is dismissed before the list is added to the adapter created in
        // initView.
        activity.adapter?.addAll(apps)
    }

    private fun logError(error: Throwable) {
        error.printStackTrace()
    }

    override fun initView(savedInstanceState: Bundle?) {
        trackEvent("GameAcceleration_AddGameList_Show")
        initTitleBar()
        titleBar?.setSubPageTitle(com.cylerix.android.keepsecure.R.string.GameAcceleration_AddGame)
        val layoutManager = LinearLayoutManager(this)
        adapter = AppListAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerview)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerview)?.adapter = adapter
    }

    override fun onBackPressed() {
        navigateBackByType()
        super.onBackPressed()
    }

    override fun onBackClick() {
        navigateBackByType()
        this.finish()
    }

    override fun onItemDeselected(position: Int, item: AppInfo?) {
        trackEvent("GameAcceleration_AddGameList_AddGame_Click")
        if (NetworkUtils.isAvailable()) {
            this.addGame(item, position)
        } else {
            this.addGame(item, position)
        }
    }

    private fun addGame(item: AppInfo?, position: Int) {
        ToastUtils.showToast(com.cylerix.android.keepsecure.R.string.GameAcceleration_Addame_Ok)
        item?.let {
            // The icon is stored as PNG bytes inside the GameModel, with the package, name and
            // current time as added time.
            val bmp = it.applicationInfo.loadIcon(packageManager)
            daoHelper?.insertGameModel(
                GameModel(
                    it.packageName,
                    it.name,
                    System.currentTimeMillis(),
                    BitmapUtils.drawableToBytes(
                        bmp,
                        Bitmap.CompressFormat.PNG
                    )
                )
            )
            this.trackEvent("Gameturbo_Mainpage_Addgame")
        }
        // The row is redrawn even when item is null, so the adapter can show the new added state.
        adapter?.notifyItemChanged(position)
        // RESULT_OK tells the caller the game set may have changed; it is set on every add or
        // remove.
        setResult(Activity.RESULT_OK)
    }

    override fun onItemSelected(position: Int, item: AppInfo?) {
        trackEvent("GameAcceleration_AddGameList_RemoveGame_Click")
        this.trackEvent("Gameturbo_Mainpage_Removegame")
        // Deletes by package name, undoing the row that addGame inserted for the same app.
        item?.let { daoHelper?.deleteLocalApp(it.packageName) }
        adapter?.notifyItemChanged(position)
        setResult(Activity.RESULT_OK)
    }

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsecure.R.layout.activity_game_list_layout
    }

    override fun initListeners() {
    }

    override fun registerEvents() {

    }
}
