/*
 * Shows a set of scanned image files as a three-column grid grouped under date headers, lets the
 * user select images and delete them, and reports what was removed back to the caller. loadData
 * reads the paths, and buildItems sorts them newest first and flattens them into one list of
 * headers and images. The adapter, the span lookup and the grid decoration all read that list by
 * position. Each removal, whether from the delete dialog or from the preview screen, edits files,
 * rebuilds the list and refreshes the grid and the bottom button. Removed paths and the summed
 * deleted size survive rotation through the retained instance and are returned when the user goes
 * back.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import app.scan.data.ScanCache
import app.ui.dialog.ImageCleanDeleteDialog
import app.ads.interstitial.FileSizeCalculator
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.PlacementIds
import app.widget.GridSpaceDecoration
import app.storage.FileSizeFormatter
import app.storage.ImageLoader
import app.storage.KeyValueStore
import app.storage.StringUtils
import com.pelrivik.android.base.utils.TimeUtil
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.ImageCleanDeleteTipDialog
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import kotlinx.android.synthetic.main.activity_imagelist.*
import java.io.File
import java.util.Locale

class ImageListActivity : BaseActivity() {
    private var deleteTipDialog: ImageCleanDeleteTipDialog? = null
    private var deleteDialog: ImageCleanDeleteDialog? = null
    /**
     * Read from the launching intent (default 0) and passed unchanged to the delete dialog and the
     * preview screen.
     */
    private var fileMode = 0
    /**
     * Running total of bytes reported by the delete dialog, returned to the caller on back.
     */
    private var deletedSize = 0L
    /**
     * Item type values: a header takes a full row of the grid, an image takes one cell.
     * ImageAdapter registers one layout for each value.
     */
    private val timeType = 0
    private val imageType = 1
    private var decoration: GridSpaceDecoration? = null
    private var adapter: ImageAdapter? = null
    private var active = true
    private val items: ArrayList<SelectableItem> = ArrayList()
    /**
     * Maps each header's list position to the positions of the images under it. It is rebuilt
     * together with items, so stored positions are valid only until the next buildItems.
     */
    private val groupIndexMap = HashMap<Int, ArrayList<Int>>()
    /**
     * List positions of images in the first and second grid columns, handed to the grid
     * decoration; third-column positions are not recorded.
     */
    private val firstColumnPositions = ArrayList<Int>()
    private val secondColumnPositions = ArrayList<Int>()
    private var files: ArrayList<File> = java.util.ArrayList()
    /**
     * Paths removed on this screen, by the delete dialog or the preview screen, in the order they
     * were removed.
     */
    private val resultPaths = ArrayList<String>()
    /**
     * True means the next right-button click selects everything; false means it clears the
     * selection. updateBottomState keeps this in step with the button label.
     */
    private var allSelected = true

    override fun loadData() {
        // The shared cache is cleared right after reading. On recreation, the retained triple
        // below replaces files entirely.
        val pathList = ScanCache.getPathNames()
        ScanCache.setPathNames(null)
        val title = getIntent().getStringExtra("intent_title")
        pageHelper.setSubPageTitle(title)
        if (null != pathList) {
            for (path in pathList) {
                files.add(File(path))
            }
        }
        // A screen recreated after a rotation gets back the files it showed, the paths it removed
        // and their size.
        (lastCustomNonConfigurationInstance as Triple<ArrayList<File>, ArrayList<String>, Long>?)?.let {
            files = it.first
            resultPaths.addAll(it.second)
            deletedSize = it.third
        }
        // Items must be built before the adapter is created, because the adapter wraps this same
        // list and later rebuilds show up only through notifyDataSetChanged.
        buildItems(files)
        val layoutManager = GridLayoutManager(this, 3)
        adapter = ImageAdapter(items)
        rvGallery.setLayoutManager(layoutManager)
        updateDecoration()
        rvGallery.setAdapter(adapter)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Headers and any position without a known type fill all 3 spans; images take 1.
                var spanSize = 3
                val type = adapter?.getItem(position)?.itemType
                if (null != type && type == timeType) {
                    spanSize = 3
                } else if (null != type && type == imageType) {
                    spanSize = 1
                }
                return spanSize
            }
        })
        adapter?.notifyDataSetChanged()
    }

    override fun initListeners() {
        // startDelete runs before either dialog is shown, so the delete dialog already holds the
        // current selection. If the do-not-disturb flag is set, the tip dialog is skipped.
        btnClean.setOnClickListener(View.OnClickListener {
            trackEvent("PictureCleanup_Gallery_Cleanup_Click")
            val isDoNotDisturb = KeyValueStore.getInstance().getBoolean("image_move_to_trash_donot_disturb", false)
            startDelete()
            if (isDoNotDisturb) {
                if (!isFinishing()) {
                    deleteDialog?.show(supportFragmentManager)
                }
            } else {
                trackEvent("PictureCleanup_Gallery_Dialog_Show")
                if (!isFinishing()) {
                    deleteTipDialog?.show(supportFragmentManager)
                }
            }
        })
    }

    /**
     * Only image items carry a path; headers are skipped even when selected.
     */
    private fun collectSelectedPaths(): ArrayList<String> {
        val pathList = ArrayList<String>()
        for (item in items) {
            if (item is NotificationHelper && item.selected) {
                pathList.add(item.path!!)
            }
        }
        return pathList
    }

    private fun startDelete() {
        // A new dialog is built for each delete, capturing the selected paths at the moment of the
        // call.
        deleteDialog = ImageCleanDeleteDialog(2, fileMode)
        deleteDialog?.setData(collectSelectedPaths(), object : ImageCleanDeleteDialog.StatusCallback {
            override fun onSizeCounted(size: Long) {
                deletedSize += size
            }

            override fun onCancelled() {
                trackEvent("PictureCleanup_Gallery_CancelDelete_Click")
            }

            // Removed paths are dropped from files and the list is rebuilt. This creates fresh
            // items, so any selection that was left is cleared and the button is recomputed.
            override fun onPathsRemoved(pathList: ArrayList<String>) {
                removePaths(pathList)
                resultPaths.addAll(pathList)
                updateBottomState()
                updateEmptyState()
            }

            override fun onFinished() {
                deactivate()
                trackEvent("PictureCleanup_Gallery_SuccessedDelete_Show")
            }

        })
    }

    /**
     * Derives the clean button's label and enabled state and the right title button from the
     * current selection. Headers count toward the all-selected and none-selected checks, but only
     * selected images add bytes.
     */
    private fun updateBottomState() {
        var size = 0L
        var noneSelected = true
        var allSelected = true
        for (item in items) {
            if (item.selected) {
                noneSelected = false
            } else {
                allSelected = false
            }
            if (item is NotificationHelper && item.selected) {
                size += FileSizeCalculator.getInstance().getFileSize(item.path)
            }
        }
        val sizeInfo = FileSizeFormatter.formatSize(size)
        // A selection whose formatted amount is 0.0 disables the button, even if some images are
        // selected.
        if (sizeInfo.amount == 0.0) {
            btnClean.setText(getString(R.string.PictureCleanup_CleanupNone))
            updateCleanButton(false)
        } else {
            // The amount is printed with one decimal in English locale, so 2.345 shows as "2.3"
            // followed by the unit on any device.
            btnClean.setText(getString(R.string.PictureCleanup_Cleanup, String.format(Locale.ENGLISH, "%.1f", sizeInfo.amount) + sizeInfo.unit))
            updateCleanButton(true)
        }
        // The right title button switches between selecting all and cancelling the selection
        if (allSelected) {
            this.allSelected = false
            pageHelper.setPageRightBtn(this, -1, R.string.Cancel)
        }
        if (noneSelected) {
            this.allSelected = true
            pageHelper.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall)
        }
    }

    private fun updateEmptyState() {
        // Items include headers, so the list is empty only when no files remain.
        if (items.size == 0) {
            rvGallery.setVisibility(View.GONE)
            vgClean.setVisibility(View.GONE)
            viewEmpty.setVisibility(View.VISIBLE)
        } else {
            rvGallery.setVisibility(View.VISIBLE)
            vgClean.setVisibility(View.VISIBLE)
            viewEmpty.setVisibility(View.GONE)
        }
    }

    private fun updateDecoration() {
        val interval = resources.getDimensionPixelOffset(R.dimen.grid_space_imageclean)
        // The old decoration is removed first; otherwise each rebuild would stack another spacing
        // decoration on the grid.
        if (decoration != null) {
            rvGallery.removeItemDecoration(decoration!!)
        }
        decoration = GridSpaceDecoration(interval, firstColumnPositions, secondColumnPositions)
        rvGallery.addItemDecoration(decoration!!)
    }

    private fun deactivate() {
        active = false
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The preview screen hands back the path of an image it removed. That path is recorded and
        // dropped from the grid the same way as a dialog deletion.
        if (requestCode == REQUEST_CODE_IMAGE_PREVIEW && resultCode == Activity.RESULT_OK && data != null) {
            val resultPath = data.getStringExtra("INTENT_RESULT_IMAGE_PATH")
            if (StringUtils.isNotEmpty(resultPath)) {
                resultPaths.add(resultPath!!)
                val tmpFiles = ArrayList<File>()
                tmpFiles.addAll(files)
                // The loop runs over a copy so that removing from files during iteration does not
                // throw ConcurrentModificationException.
                for (file in tmpFiles) {
                    if (file.absolutePath == resultPath) {
                        files.remove(file)
                    }
                }
                buildItems(files)
                updateDecoration()
                adapter?.notifyDataSetChanged()
                updateBottomState()
                updateEmptyState()
            }
        }
    }

    /**
     * Picked up again in loadData after a configuration change.
     */
    override fun onRetainCustomNonConfigurationInstance(): Any? = Triple(files, resultPaths, deletedSize)

    override fun onBackPressed() {
        val resultIntent = Intent()
        // Sent with RESULT_OK even when nothing was removed, in which case the list is empty and
        // the size is 0.
        resultIntent.putExtra("intent_result_image_path", resultPaths)
        resultIntent.putExtra("intent_result_image_delete_size", deletedSize)
        setResult(Activity.RESULT_OK, resultIntent)
        super.onBackPressed()
    }

    override fun onDestroy() {
        if (active) {
            deactivate()
        }
        super.onDestroy()
    }

    /**
     * Headers are set along with images. updateBottomState then flips allSelected and the button
     * label for the next click.
     */
    override fun onRightClick() {
        if (allSelected) {
            for (item in items) {
                if (item is SelectableItem) {
                    item.selected = true
                }
            }
        } else {
            for (item in items) {
                if (item is SelectableItem) {
                    item.selected = false
                }
            }
        }
        adapter?.notifyDataSetChanged()
        updateBottomState()
    }

    private fun updateCleanButton(enable: Boolean) {
        if (enable) {
            btnClean.setBackground(getResources().getDrawable(R.drawable.bg_button_clean))
            btnClean.setEnabled(true)
        } else {
            btnClean.setBackground(getResources().getDrawable(R.drawable.bg_button_clean_disable))
            btnClean.setEnabled(false)
        }
    }

    /**
     * Rebuilding replaces every item object, so selections are lost; callers refresh the bottom
     * state afterwards.
     */
    fun removePaths(imagePathList: ArrayList<String>) {
        val tmpFiles = ArrayList<File>()
        tmpFiles.addAll(files)
        for (file in tmpFiles) {
            if (imagePathList.contains(file.absolutePath)) {
                files.remove(file)
            }
        }
        buildItems(files)
        updateDecoration()
        adapter?.notifyDataSetChanged()
    }

    private fun buildItems(fileList: java.util.ArrayList<File>) {
        items.clear()
        firstColumnPositions.clear()
        secondColumnPositions.clear()
        groupIndexMap.clear()
        // Sorts the caller's list in place by last-modified time, newest first. The sort is
        // stable, so files with equal times keep their relative order.
        fileList.sortWith(Comparator { lhs, rhs ->
            val lhsDate = lhs.lastModified()
            val rhsDate = rhs.lastModified()
            if (lhsDate == rhsDate) {
                return@Comparator 0
            }
            if (lhsDate > rhsDate) -1 else 1
        })
        // Store unique dates and their respective files
        val categoryMap = LinkedHashMap<String, MutableList<File>>()
        for (file in fileList) {

            val createDate = NotificationHelper()
            createDate.path = file.absolutePath
            createDate.timestamp = file.lastModified()
            // Groups are keyed by the formatted date string, so files whose times format to the
            // same text share a header. The LinkedHashMap keeps the groups newest first.
            val title = TimeUtil.formatDate(createDate.timestamp!!)
            if (categoryMap[title] == null) {
                val fileList = ArrayList<File>()
                fileList.add(file)
                categoryMap[title] = fileList
            } else {
                categoryMap[title]?.add(file)
            }
        }
        for (entry in categoryMap.entries) {
            // The header sits at groupStartIndex and its images follow directly. For example, a
            // first group of 4 images puts the header at 0 and the images at 1 to 4; first-column
            // positions are then 1 and 4, the second-column position is 2, and the next header is
            // at 5.
            val groupStartIndex = items.size
            val header = DateHeaderItem()
            header.title = entry.key
            items.add(header)
            groupIndexMap[groupStartIndex] = java.util.ArrayList<Int>()
            var offset = 0
            for (file in entry.value) {
                val item = NotificationHelper()
                item.path = file.absolutePath
                items.add(item)
                groupIndexMap[groupStartIndex]?.add(groupStartIndex + offset + 1)
                // Column is counted from the group's own offset because each header takes a full
                // row, so every group starts again at column 0.
                val position = offset % 3
                if (position == 0) {
                    firstColumnPositions.add(offset + groupStartIndex + 1)
                } else if (position == 1) {
                    secondColumnPositions.add(offset + groupStartIndex + 1)
                }
                offset++
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        InterstitialAds.markPositionShown(PlacementIds.getInterstitialPosition())
        fileMode = getIntent().getIntExtra("intent_file_mode", 0)
        initTitleBar()
        // Starts on select-all, matching the initial allSelected value of true.
        pageHelper.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall)
        deleteTipDialog = ImageCleanDeleteTipDialog(1)
        // Confirming the tip dialog builds a fresh delete dialog from the current selection before
        // showing it.
        deleteTipDialog?.cancelFunc = {
            trackEvent("PictureCleanup_Gallery_Dialog_Cancel_Click")
        }
        deleteTipDialog?.confirmFunc = {
            trackEvent("PictureCleanup_Gallery_Dialog_Confirm_Click")
            startDelete()
            if (!isFinishing()) {
                deleteDialog?.show(supportFragmentManager)
            }

        }
        updateBottomState()
    }

    override fun releaseResources() {

    }

    override fun getLayoutId(): Int{ return R.layout.activity_imagelist }


    /**
     * groupIndex must be a header's list position. If it is not a key of groupIndexMap, nothing
     * changes.
     */
    private fun setGroupSelected(groupIndex: Int, isSelected: Boolean) {
        try {
            val tmpPositions = groupIndexMap[groupIndex]

            tmpPositions?.let {
                for (position in tmpPositions) {
                    val tmpItem = items[position] as NotificationHelper
                    tmpItem.selected = isSelected
                }
            }
        } catch (e: KotlinNullPointerException) {
            e.printStackTrace()
        }
    }

    // Updates the header of the group holding the position and returns the header's position
    private fun toggleItemSelection(position: Int, isSelected: Boolean): Int {
        // Stays 0 when no group holds the position, so the caller then refreshes position 0.
        var title = 0
        for (tmpGroup in groupIndexMap.entries) {
            if (tmpGroup.value.contains(position)) {
                title = tmpGroup.key
                val groupHeader = items[title] as DateHeaderItem
                // Deselecting an image always clears its header. Selecting one sets the header
                // only when every image in the group is now selected: with 3 images and 2 already
                // selected, selecting the third marks the header.
                if (!isSelected && groupHeader.selected) {
                    groupHeader.selected = false
                } else if (isSelected && !groupHeader.selected) {
                    var allSelected = true
                    for (tmpPosition in tmpGroup.value) {
                        val tmpItem = items[tmpPosition]
                        if (tmpItem is NotificationHelper && !tmpItem.selected) {
                            allSelected = false
                            break
                        }
                    }
                    if (allSelected) {
                        groupHeader.selected = true
                    }
                }
                break
            }
        }
        return title
    }

    /**
     * Common selection flag for both kinds of grid item; onRightClick and updateBottomState read
     * it without checking the type.
     */
    abstract class SelectableItem : MultiItemEntity {
        var selected: Boolean = false
    }

    inner class DateHeaderItem : SelectableItem() {
        var title: String? = null

        override fun getItemType(): Int { return timeType }
    }

    inner class NotificationHelper : SelectableItem() {
        var timestamp: Long? = null
        var path: String? = null

        override fun getItemType(): Int { return imageType }
    }

    inner class ImageAdapter constructor(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
            val type = item!!.getItemType()
            if (type == timeType) {
                val dateItem = item as DateHeaderItem
                holder?.setText(R.id.tv_date, dateItem.title)
                val ivChoose = holder?.getView<ImageView>(R.id.iv_choose)

                if (dateItem.selected) {
                    ivChoose?.setImageResource(R.drawable.ic_choose)
                } else {
                    ivChoose?.setImageResource(R.drawable.ic_un_choose)
                }
                // Toggling a header applies its new state to all images in its group, then
                // refreshes the whole grid and the bottom button.
                ivChoose?.setOnClickListener(View.OnClickListener {
                    dateItem.selected = !dateItem.selected
                    setGroupSelected(holder!!.getAdapterPosition(), dateItem.selected)
                    this@ImageAdapter.notifyDataSetChanged()
                    updateBottomState()
                })
            } else if (type == imageType) {
                val helper = item as NotificationHelper
                val ivChoose = if (holder == null) {null} else {holder.getView<View?>(R.id.iv_choose) as ImageView}
                if (helper.selected) {
                    ivChoose?.setImageResource(R.drawable.ic_choose)
                } else {
                    ivChoose?.setImageResource(R.drawable.ic_un_choose_gray)
                }
                // Toggling an image can change its header, so both the header's position and the
                // image's own position are refreshed.
                ivChoose?.setOnClickListener(View.OnClickListener {
                    helper.selected = !helper.selected
                    val position = toggleItemSelection(holder!!.getAdapterPosition(), helper.selected)
                    updateBottomState()
                    notifyItemChanged(position)
                    notifyItemChanged(holder.getAdapterPosition())

                })

                ImageLoader.loadImage(helper.path, if (holder == null) {ivChoose} else {holder.getView<View?>(R.id.iv_thumb) as ImageView})
                // Tapping the cell opens the preview. A removal made there comes back through
                // onActivityResult under REQUEST_CODE_IMAGE_PREVIEW.
                holder?.itemView?.setOnClickListener(View.OnClickListener {
                    val intent = Intent(this@ImageListActivity, ViewImageActivity::class.java)
                    intent.putExtra("intent_path_image_path", helper.path)
                    intent.putExtra("intent_param_mode", 0)
                    intent.putExtra("intent_param_filemode", fileMode)
                    startActivityForResult(intent, REQUEST_CODE_IMAGE_PREVIEW)
                })
            }
        }

        init {
            // Layouts are registered per item type; the values must match what the items return
            // from getItemType.
            addItemType(timeType, R.layout.item_dim_time)
            addItemType(imageType, R.layout.item_dim_picture)
        }
    }

    companion object {
        /**
         * Links the preview launch in ImageAdapter with the check in onActivityResult.
         */
        private const val REQUEST_CODE_IMAGE_PREVIEW = 12
    }
}
