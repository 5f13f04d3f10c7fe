/*
 * Shows trash files in a three-column grid under a full-width header, and lets the user select
 * them and then delete or restore the selection through a progress dialog. loadData purges expired
 * files on an IO thread, sorts the remaining files newest first and fills the shared items list on
 * the main thread. Index 0 of items is the header, and every later entry is one TrashItem. The
 * span lookup, the dividers, the bottom bar and the select-all toggle all read that list. Delete
 * and restore callbacks, and results from the image viewer, remove paths from items and then
 * recompute the dividers and the bottom bar. Names of restored files are returned as the activity
 * result when the user presses back.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import app.storage.ImageLoader
import app.storage.KeyValueStore
import app.storage.StringUtils
import app.ads.interstitial.FileSizeCalculator
import app.ads.interstitial.RestoreRecorder
import app.storage.StorageHelper
import app.ui.dialog.ImageCleanDeleteDialog
import app.widget.GridSpaceDecoration
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.ImageCleanDeleteTipDialog
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_trash.*
import java.io.File
import java.util.concurrent.TimeUnit

class TrashActivity : BaseActivity() {

    companion object

    /**
     * Created in initView, and every use goes through a safe call.
     */
    private var adapter: TrashAdapter? = null
    /**
     * Set in initView, so setupSpanSizeLookup and the grid code must not run before it.
     */
    private lateinit var layoutManager: GridLayoutManager

    // 添加图片的类型
    private val pictureItemType = 1

    // 顶部文字描述类型
    private var headerItemType = 0

    /**
     * Replaced each time a delete or restore starts, so callers build it first and show it
     * afterwards.
     */
    private var cleanTask: ImageCleanDeleteDialog? = null
    private var deleteTipDialog: ImageCleanDeleteTipDialog? = null
    /**
     * Kept so refreshDividers can remove the previous decoration before it adds a new one.
     */
    private var itemDecoration: GridSpaceDecoration? = null

    // 图片显示列表
    private val items = ArrayList<MultiItemEntity>()

    // 中间列的索引
    private val middleColumnIndexes = ArrayList<Int>()

    // 右侧列的索引
    private val rightColumnIndexes = ArrayList<Int>()
    // 恢复的图片名称 ，作为返回的结果

    private val restoredNames = ArrayList<String>()

    /**
     * When true, the right button selects all items. updateBottomBar sets it to false only when
     * every TrashItem is checked, and back to true only when none is.
     */
    private var selectAllNext = true

    /**
     * Kept so onDestroy can stop the load from delivering to a destroyed activity.
     */
    private var loadDisposable: Disposable? = null

    override fun initView(savedInstanceState: Bundle?) {
        trackEvent("PictureCleanup_Recycle_List_Show")
        setStatusBar()
        initPay.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        pageHelper.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        pageHelper.setSubPageTitle(R.string.Picturecleaning_Recycle)
        pageHelper.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall)
        adapter = TrashAdapter(items)
        // Three spans per row. The header fills all three through setupSpanSizeLookup.
        layoutManager = GridLayoutManager(this, 3)
        rvTrash.layoutManager = layoutManager
        rvTrash.adapter = adapter
        // items is still empty here, so this only installs a decoration with no column indexes.
        refreshDividers()
        deleteTipDialog = ImageCleanDeleteTipDialog(0)
        deleteTipDialog?.cancelFunc = {
            trackEvent("PictureCleanup_Recycle_List_Delete_TipDialogeCancle_Click")
        }
        // Builds cleanTask before showing it, in the same order as the do-not-disturb branch of
        // onDeleteClick.
        deleteTipDialog?.confirmFunc = {
            trackEvent("PictureCleanup_Recycle_List_Delete_TipDialogeConfirm_Click")
            trackEvent("PictureCleanup_Recycle_List_Delete_Deleting_Show")
            startDeleteTask()
            if (!isFinishing)
                cleanTask?.show(supportFragmentManager)
        }
    }

    override fun loadData() {
        Observable.create(ObservableOnSubscribe<ArrayList<File>> { emitter ->
            FileSizeCalculator.getInstance().cleanExpired(StorageHelper.getKeepDays())
            val files = FileSizeCalculator.getInstance().getTrashFiles() as ArrayList<File>
            // 最新的排在前面
            files.sortWith(Comparator { file, file1 ->
                if (file.lastModified() > file1.lastModified()) -1
                else if (file.lastModified() < file1.lastModified()) 1
                else 0
            })
            // Emits a single list and then completes.
            emitter.onNext(files)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ArrayList<File>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        loadDisposable = d
                    }

                    override fun onNext(t: ArrayList<File>) {
                        // The header goes in first, so file items start at index 1, which the
                        // (index - 1) column math in refreshDividers relies on.
                        items.add(TrashHeaderItem())
                        t.forEach {
                            val trashItem = TrashItem()
                            trashItem.updatePath(it.absolutePath)
                            items.add(trashItem)
                        }
                        // Installed only after the data is in place. Until then every position
                        // takes one span.
                        setupSpanSizeLookup()
                        adapter?.notifyDataSetChanged()
                        // With no files, items holds only the header and the empty view is shown.
                        updateBottomBar()
                    }

                    override fun onError(e: Throwable) {
                        // Errors are only printed, and the grid and bottom bar stay as they were.
                        e.printStackTrace()
                    }

                })
    }

    private fun setupSpanSizeLookup() {
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = adapter?.getItem(position)
                val itemType = item?.itemType
                // A header row takes the full width of 3 spans. Any other row, or a missing item,
                // takes one cell.
                if (itemType != null && itemType == headerItemType) {
                    return 3
                } else {
                    return 1
                }
            }
        }
    }

    /**
     * Only the checked flags change here. updateBottomBar then switches the button label and
     * selectAllNext to match the new state.
     */
    override fun onRightClick() {
        if (selectAllNext) {
            trackEvent("PictureCleanup_Recycle_List_SelectAll_Click")
            items.forEach { if (it is TrashItem) it.checked = true }
        } else {
            items.forEach { if (it is TrashItem) it.checked = false }
        }
        adapter?.notifyDataSetChanged()
        updateBottomBar()
    }

    override fun bindClickListeners() {
        btnDelete.setOnClickListener(this::onDeleteClick)
        btnRecover.setOnClickListener(this::onRestoreClick)
    }

    private fun onDeleteClick(v: View) {
        trackEvent("PictureCleanup_Recycle_List_Delete_Click")
        // Nothing happens without a selection, though the click event is still tracked.
        if (getSelectedPaths().size == 0) {
            return
        }
        // The preference defaults to false, so the tip dialog appears unless the user has turned
        // it off.
        val donotDisturb = KeyValueStore.getInstance().getBoolean("image_clean_donot_disturb", false)
        if (donotDisturb) {
            trackEvent("PictureCleanup_Recycle_List_Delete_Deleting_Show")
            startDeleteTask()
            if (!isFinishing)
                cleanTask?.show(supportFragmentManager)
        } else {
            if (!isFinishing)
                deleteTipDialog?.show(supportFragmentManager)
        }
    }

    private fun onRestoreClick(v: View) {
        // Both events are tracked before the empty-selection check.
        trackEvent("PictureCleanup_Recycle_List_Restore_Click")
        trackEvent("PictureCleanup_Recycle_List_Restoring_Show")
        if (getSelectedPaths().size == 0) {
            return
        }
        startRestoreTask()
        if (!isFinishing)
            cleanTask?.show(supportFragmentManager)
    }

    /**
     * Builds a fresh list in grid order on each call. Paths are set by updatePath when the item is
     * created in loadData.
     */
    fun getSelectedPaths(): ArrayList<String> {
        val list = ArrayList<String>()
        items.forEach {
            if (it is TrashItem && it.checked) list.add(it.path!!)
        }
        return list
    }

    // 开始删除任务
    private fun startDeleteTask() {
        // A new dialog is built for each run with the paths selected at this moment.
        cleanTask = ImageCleanDeleteDialog(0)
        cleanTask?.setData(getSelectedPaths(), object : ImageCleanDeleteDialog.StatusCallback {
            override fun onSizeCounted(totalBytes: Long) {
                trackEvent("PictureCleanup_Recycle_List_Delete_DeletingSuccess_Show")
            }

            override fun onCancelled() {

            }

            // Only the paths the dialog reports are dropped from the grid.
            override fun onPathsRemoved(pathes: ArrayList<String>) {
                removeDeletedPaths(pathes)
                updateBottomBar()
            }

            override fun onFinished() {
            }
        })
    }

    // 恢复任务
    fun startRestoreTask() {
        cleanTask = ImageCleanDeleteDialog(1)
        cleanTask?.setData(getSelectedPaths(), object : ImageCleanDeleteDialog.StatusCallback {
            override fun onSizeCounted(totalBytes: Long) {
                trackEvent("PictureCleanup_Recycle_List_RestoringSuccess_Show")
            }

            override fun onCancelled() {

            }

            override fun onPathsRemoved(pathes: ArrayList<String>) {
                // Records how many paths were restored.
                RestoreRecorder.record(pathes.size)
                // removeRestoredPaths also collects the file names that are returned on back
                // press.
                removeRestoredPaths(pathes)
                updateBottomBar()
            }

            override fun onFinished() {
            }
        })
    }

    // 更新底部按钮的显示状态
    private fun updateBottomBar() {
        // A size of 1 means only the header remains, so the grid and the bottom bar are hidden and
        // the empty view is shown.
        if (items.size == 1) {
            rvTrash.visibility = View.GONE
            bottomBar.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        } else {
            // With 3 items and 1 checked, all three flags end up as true, false and false. Neither
            // label branch then runs, and the button keeps its previous label and mode.
            var hasSelected = false
            var selectAll = true
            var noSelect = true

            items.forEach {
                if (it is TrashItem) {
                    if (it.checked) {
                        hasSelected = true
                        noSelect = false
                    } else {
                        selectAll = false
                    }
                }
            }
            // Full-color icons and text when anything is selected, and greyed variants otherwise.
            if (hasSelected) {
                btnRecover.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_bottom_reduction), null, null)
                btnRecover.setTextColor(resources.getColor(R.color.t2))
                btnDelete.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_bottom_delete), null, null)
                btnDelete.setTextColor(resources.getColor(R.color.t2))
            } else {
                btnRecover.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_bottom_reduction2), null, null)
                btnRecover.setTextColor(resources.getColor(R.color.t4))
                btnDelete.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_bottom_delete2), null, null)
                btnDelete.setTextColor(resources.getColor(R.color.t4))
            }
            if (selectAll) {
                // 切换为取消按钮
                selectAllNext = false
                pageHelper.setPageRightBtn(this, -1, R.string.Cancel)
            }
            if (noSelect) {
                // 切换为全选按钮
                selectAllNext = true
                pageHelper.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall)
            }
        }
    }

    fun refreshDividers() {
        val space = resources.getDimensionPixelOffset(R.dimen.grid_space_imageclean)
        // 移除掉之前的分隔线
        if (itemDecoration != null) {
            rvTrash.removeItemDecoration(itemDecoration!!)
        }
        items.forEachIndexed { index, _ ->
            val column = (index - 1) % 3
            if (column == 1) {
                middleColumnIndexes.add(index)
            } else if (column == 2) {
                rightColumnIndexes.add(index)
            }
        }
        // The decoration receives the index lists, so it must be rebuilt whenever items shift.
        itemDecoration = GridSpaceDecoration(space, middleColumnIndexes, rightColumnIndexes)
        rvTrash.addItemDecoration(itemDecoration!!)
    }

    fun removeDeletedPaths(imagePathList: ArrayList<String>) {
        // 移除
        val tmpList = ArrayList<MultiItemEntity>()
        // The loop runs over a copy, so removing from items while iterating cannot break the
        // iteration.
        tmpList.addAll(items)
        tmpList.forEach {
            if (it is TrashItem) {
                if (imagePathList.contains(it.path)) {
                    items.remove(it)
                }
            }
        }
        // Removal shifts later positions, so the column indexes are recomputed.
        refreshDividers()
        adapter?.notifyDataSetChanged()
    }

    // 移除一些被恢复的图片
    fun removeRestoredPaths(imagePathList: ArrayList<String>) {
        val tmpList = ArrayList<MultiItemEntity>()
        tmpList.addAll(items)
        tmpList.forEach {
            if (it is TrashItem) {
                if (imagePathList.contains(it.path)) {
                    items.remove(it)
                }
            }
        }
        refreshDividers()
        adapter?.notifyDataSetChanged()
        // Only file names go into the result, not full paths.
        imagePathList.forEach {
            restoredNames.add(File(it).name)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 12 is the request code the adapter uses when it opens ViewImageActivity.
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val imagePath = data.getStringExtra("INTENT_RESULT_IMAGE_PATH")
                // OPERATION_TYPE 2 is handled as a restore. Any other value, including the default
                // of 1, is handled as a delete.
                val operationType = data.getIntExtra("OPERATION_TYPE", 1)
                if (operationType == 2) {
                    if (StringUtils.isNotEmpty(imagePath)) {
                        removeRestoredPaths(arrayListOf(imagePath!!))
                    }
                } else {
                    if (StringUtils.isNotEmpty(imagePath)) {
                        removeDeletedPaths(arrayListOf(imagePath!!))
                    }
                }
                // Runs for any OK result with data, even when the path is empty.
                updateBottomBar()
            }
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        // The whole list of restored names is sent under the same key the viewer uses for a single
        // path.
        intent.putExtra("INTENT_RESULT_IMAGE_PATH", restoredNames)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onPreInit() {
    }

    override fun onDestroy() {
        // Disposing stops the load from calling onNext after destruction.
        loadDisposable?.dispose()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_trash
    }

    /**
     * Inner class, so it can read the activity's item type fields and call updateBottomBar.
     */
    inner class TrashAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        init {
            addItemType(headerItemType, R.layout.item_trash_top_description)
            addItemType(pictureItemType, R.layout.item_trash_picture)
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {

            // Header rows need no binding beyond their layout.
            if (item!!.itemType == pictureItemType) {
                val trashItem = item as TrashItem
                val ivChoose = helper?.getView<ImageView>(R.id.ivChoose)
                // daysLeft was computed once, in updatePath, and is not refreshed while the screen
                // is open.
                helper?.getView<TextView>(R.id.tvDay)?.text = getString(R.string.Picturecleaning_Recycle_days, trashItem.daysLeft)
                if (trashItem.checked) {
                    ivChoose?.setImageResource(R.drawable.ic_choose)
                } else {
                    ivChoose?.setImageResource(R.drawable.ic_un_choose_gray)
                }
                // Toggles only this item and then rebinds every row, so the check icons and the
                // bottom bar stay in step.
                ivChoose?.setOnClickListener {
                    trashItem.checked = !trashItem.checked
                    notifyDataSetChanged()
                    updateBottomBar()
                }
                ImageLoader.loadImage(trashItem.path, helper?.getView<ImageView>(R.id.iv_thumb))
                // Opens the viewer for this image. Its result comes back to onActivityResult with
                // request code 12.
                helper?.itemView?.setOnClickListener {
                    val intent = Intent(this@TrashActivity, ViewImageActivity::class.java)
                    intent.putExtra("intent_path_image_path", trashItem.path)
                    intent.putExtra("intent_param_mode", 1)
                    startActivityForResult(intent, 12)
                }
            }
        }
    }

    inner class TrashItem : MultiItemEntity {
        var checked = false
        var daysLeft = 0
            private set
        var path: String? = null
            private set

        /**
         * The remaining days are the keep days minus the whole days elapsed since lastModified,
         * and the integer division truncates. For example, with 30 keep days and a file modified
         * 2.5 days ago, 2 days have elapsed, so daysLeft is 28.
         */
        fun updatePath(p: String?) {
            val file = File(p)
            val tmp = System.currentTimeMillis() - file.lastModified()
            daysLeft = StorageHelper.getKeepDays() - (tmp / TimeUnit.DAYS.toMillis(1L)).toInt()
            this.path = p
        }

        /**
         * Matches pictureItemType to the picture layout registered in the adapter.
         */
        override fun getItemType(): Int {
            return pictureItemType
        }
    }

    inner class TrashHeaderItem : MultiItemEntity {
        /**
         * Matches headerItemType to the header layout, which setupSpanSizeLookup widens to the
         * full row.
         */
        override fun getItemType(): Int {
            return headerItemType
        }
    }
}
