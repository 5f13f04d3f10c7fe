/*
 * Shows groups of image paths as a three-column grid, with one header row per group followed by
 * that group's images, and lets the user select images or whole groups and delete them through
 * ImageCleanDeleteDialog. initData takes the group map from ScanCache, or from the instance
 * retained across a rotation. buildItems flattens the groups into items and fills the position
 * maps that the adapter, the span lookup and GridSpaceDecoration read. Deletions and viewer
 * results add to removedPaths and deletedSize, and each change rebuilds the list. onBackPressed
 * returns both values to the caller.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.ImageCleanDeleteTipDialog
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import app.storage.FileSizeFormatter
import app.storage.ImageLoader
import app.storage.StringUtils
import app.storage.KeyValueStore
import app.scan.data.ScanCache
import app.ui.dialog.ImageCleanDeleteDialog
import app.ads.interstitial.FileSizeCalculator
import app.widget.GridSpaceDecoration
import kotlinx.android.synthetic.main.activity_imagelist.*
import java.util.Locale

class ImageListSortedActivity : BaseActivity() {
    /**
     * Read from the launching intent and passed unchanged to the delete dialog and to
     * ViewImageActivity.
     */
    private var fileMode: Int = 0
    private var imageCleanDeleteDialog: ImageCleanDeleteDialog? = null
    /**
     * Running total of the sizes that ImageCleanDeleteDialog reports, summed over every delete run
     * on this screen.
     */
    private var deletedSize: Long = 0

    companion object {
        /**
         * Request code for ViewImageActivity; onActivityResult acts only on results carrying this
         * code.
         */
        private const val REQUEST_VIEW = 12
    }

    /**
     * Item type of a group header; the span lookup gives it all 3 columns, so each group starts on
     * a new row.
     */
    private val dateType = 0
    private val pictureType = 1

    /**
     * Flattened rows, each header directly followed by its group's images; positions here equal
     * adapter positions.
     */
    private val items = ArrayList<SelectableItem>()
    private var adapter: GalleryAdapter? = null
    /**
     * Maps a header's position in items to the positions of its images. For groups of 2 and 3
     * images: 0 -> [1, 2] and 3 -> [4, 5, 6].
     */
    private val dateIndexMap = HashMap<Int, ArrayList<Int>>()
    /**
     * Positions of images that fall in the first grid column of their group (the 1st, 4th, 7th
     * image and so on); column1Indexes holds the second column. Both go to GridSpaceDecoration.
     */
    private val column0Indexes = ArrayList<Int>()
    private val column1Indexes = ArrayList<Int>()
    private var spaceDecoration: GridSpaceDecoration? = null

    /**
     * Group key -> image paths; buildItems removes deleted paths from these lists in place.
     */
    private var groupedPaths = HashMap<String, ArrayList<String>>()

    /**
     * Every path deleted here or reported back by the viewer; buildItems hides these, and the list
     * is returned on back.
     */
    private var removedPaths = ArrayList<String>()
    /**
     * 选择群组中的全部或全部非选
     */
    private var selectAll = true

    private var deleteTipDialog: ImageCleanDeleteTipDialog? = null

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsecure.R.layout.activity_imagelist
    }

    override fun releaseResources() {

    }

    override fun initData(bundle: Bundle?) {
        // The map is copied out and the cache cleared, so a later screen does not receive the same
        // groups again.
        ScanCache.getPathMap()?.apply {
            groupedPaths.putAll(this)
        }
        ScanCache.setPathMap(null)
        // A screen recreated after a rotation gets back its groups, the paths it removed and their
        // size.
        (lastCustomNonConfigurationInstance as Triple<HashMap<String, ArrayList<String>>, ArrayList<String>, Long>?)?.let {
            groupedPaths = it.first
            removedPaths = it.second
            deletedSize = it.third
        }
        fileMode = intent.getIntExtra("intent_file_mode", 0)
        initToolbar()
        pageHelper.setPageRightBtn(
            this@ImageListSortedActivity,
            -1,
            com.cylerix.android.keepsecure.R.string.Picturecleaning_Recycle_Selectall
        )
        // Shown before deleting unless the user turned it off; confirming starts the delete and
        // then shows the delete dialog.
        deleteTipDialog = ImageCleanDeleteTipDialog(1)
        deleteTipDialog?.cancelFunc = {
            trackEvent("PictureCleanup_Gallery_Dialog_Cancel_Click")
        }
        deleteTipDialog?.confirmFunc = {
            trackEvent("PictureCleanup_Gallery_Dialog_Confirm_Click")
            startDelete()
            if (!isFinishing) {
                imageCleanDeleteDialog?.show(supportFragmentManager)
            }
        }
        updateCleanButton()
    }

    override fun initViews() {
        ScanCache.getPathNames()
        ScanCache.setPathNames(null)
        val title = intent.getStringExtra("intent_title")
        pageHelper.setSubPageTitle(title)

        buildItems()
        // Three columns; because headers fill a whole row, an image's column is its index inside
        // the group mod 3.
        val gridManager = GridLayoutManager(this, 3)
        adapter = GalleryAdapter(items)
        rvGallery.layoutManager = gridManager
        updateDecoration()
        rvGallery.adapter = adapter
        gridManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemType = adapter?.getItem(position)?.itemType
                return when (itemType) {
                    dateType -> 3
                    pictureType -> 1
                    else -> 3
                }
            }
        })
        adapter?.notifyDataSetChanged()
    }

    override fun initListeners() {
        btnClean.setOnClickListener {
            trackEvent("PictureCleanup_Gallery_Cleanup_Click")
            // When this preference is true, the tip dialog is skipped and the delete dialog opens
            // at once.
            val notShow: Boolean =
                    KeyValueStore.getInstance().getBoolean("image_move_to_trash_donot_disturb", false)
            // Builds the delete dialog from the current selection before either dialog appears;
            // confirming the tip dialog calls it again, which rebuilds the dialog.
            startDelete()
            if (notShow) {// show image clean dialog directly.
                if (!isFinishing) {
                    imageCleanDeleteDialog?.show(supportFragmentManager)
                }
            } else {
                trackEvent("PictureCleanup_Gallery_Dialog_Show")
                if (!isFinishing) {
                    deleteTipDialog?.show(supportFragmentManager)
                }
            }
        }
    }

    /**
     * Rebuilds items, dateIndexMap and both column lists from groupedPaths minus removedPaths.
     * Every new item starts unselected, so a rebuild clears the whole selection.
     */
    fun buildItems() {
        items.clear()
        column0Indexes.clear()
        column1Indexes.clear()
        dateIndexMap.clear()

        // Drop already removed paths from their groups.
        val removeMap = HashMap<String, String>()
        // Matches are gathered in removeMap and removed afterwards, so no group list is changed
        // while it is being iterated. Because removeMap is keyed by path, a path found in two
        // groups is removed from only one of them.
        val copyGroupedPaths = HashMap<String, ArrayList<String>>()
        copyGroupedPaths.putAll(groupedPaths)
        for ((key, value) in copyGroupedPaths) {
            for (path in value) {
                if (removedPaths.contains(path)) {
                    removeMap[path] = key
                }
            }
        }
        for ((key, value) in removeMap) {
            val group = groupedPaths[value]
            group?.remove(key)
        }

        // HashMap iteration order decides the order of groups on screen.
        for ((key, value) in groupedPaths) {
            val startIndext = items.size
            // Groups emptied by deletions get no header and no rows.
            if (value.size == 0) {
                continue
            }
            val dateItem = DateItem()
            dateItem.title = getString(
                    com.cylerix.android.keepsecure.R.string.PictureCleanup_Samepictures_Title, value.size)
            items.add(dateItem)
            dateIndexMap[startIndext] = ArrayList()

            var inIndex = 0
            for (path in value) {
                val item = ImageItem()
                item.path = path
                items.add(item)
                // The image position is the header position plus its index plus one. A header at 3
                // puts its images at 4, 5 and 6.
                dateIndexMap[startIndext]?.add(startIndext + inIndex + 1)
                if (inIndex % 3 == 0) {
                    column0Indexes.add(startIndext + inIndex + 1)
                } else if (inIndex % 3 == 1) {
                    column1Indexes.add(startIndext + inIndex + 1)
                }
                inIndex++
            }
        }
    }

    /**
     * Only image rows contribute; headers carry no path. The non-null assertion relies on
     * buildItems setting every image path.
     */
    fun getSelectedPaths(): ArrayList<String> {
        val list = ArrayList<String>()
        for (item in items) {
            if (item is ImageItem && item.selected) {
                list.add(item.path!!)
            }
        }
        return list
    }

    /**
     * Creates a new dialog for each run. Its callbacks add to deletedSize and removedPaths and
     * refresh the list and the button.
     */
    private fun startDelete() {
        imageCleanDeleteDialog = ImageCleanDeleteDialog(2, fileMode)
        imageCleanDeleteDialog?.setData(getSelectedPaths(), object : ImageCleanDeleteDialog.StatusCallback {

            override fun onSizeCounted(size: Long) {
                deletedSize += size
            }

            override fun onPathsRemoved(pathes: ArrayList<String>) {
                removedPaths.addAll(pathes)
                // Rebuilding also clears any selection left after the delete.
                refreshList()
                updateCleanButton()
                updateEmptyView()
            }

            override fun onCancelled() {
                trackEvent("PictureCleanup_Gallery_CancelDelete_Click")
            }

            override fun onFinished() {
                trackEvent("PictureCleanup_Gallery_SuccessedDelete_Show")
            }
        })
    }

    /**
     * Sums the file sizes of the selected images for the button label. Headers also count toward
     * the all-selected and none-selected checks that set the right button.
     */
    private fun updateCleanButton() {
        var size = 0L
        var selectAll = true
        var selectNone = true
        for (item in items) {
            if (item.selected) {
                selectNone = false
            } else {
                selectAll = false
            }
            if (item is ImageItem && item.selected) {
                val fileSize = FileSizeCalculator.getInstance().getFileSize(item.path)
                size += fileSize
            }
        }
        val unit = FileSizeFormatter.formatSize(size)
        // A total that formats to 0.0 disables the button. Otherwise the label reads, for example,
        // "1.5" plus the unit, always with a dot because of Locale.ENGLISH.
        if (unit.amount == 0.0) {
            btnClean.text = getString(com.cylerix.android.keepsecure.R.string.PictureCleanup_CleanupNone)
            setCleanButtonEnabled(false)
        } else {
            btnClean.text =
                getString(
                    com.cylerix.android.keepsecure.R.string.PictureCleanup_Cleanup,
                    String.format(Locale.ENGLISH, "%.1f", unit.amount) + unit.unit
                )
            setCleanButtonEnabled(true)
        }
        // With everything selected, the right button becomes Cancel and its next click clears the
        // selection. With nothing selected, it becomes Select all. A mixed selection leaves the
        // button unchanged. For an empty list both checks pass, and Select all wins because it
        // runs last.
        if (selectAll) {
            this.selectAll = false
            pageHelper.setPageRightBtn(
                this@ImageListSortedActivity,
                -1,
                com.cylerix.android.keepsecure.R.string.Cancel
            )

        }
        if (selectNone) {
            this.selectAll = true
            pageHelper.setPageRightBtn(
                this@ImageListSortedActivity,
                -1,
                com.cylerix.android.keepsecure.R.string.Picturecleaning_Recycle_Selectall
            )
        }
    }

    fun refreshList() {
        buildItems()
        updateDecoration()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Swaps the grid and the clean bar for the empty view once no group has rows left.
     */
    private fun updateEmptyView() {
        if (items.size == 0) {
            rvGallery.visibility = View.GONE
            vgClean.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        } else {
            rvGallery.visibility = View.VISIBLE
            vgClean.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
        }
    }

    /**
     * The old decoration is removed first; otherwise each refresh would add the spacing again. The
     * new one takes the column lists that buildItems just filled.
     */
    fun updateDecoration() {
        val dimen = resources.getDimensionPixelOffset(com.cylerix.android.keepsecure.R.dimen.grid_space_imageclean)
        if (null != spaceDecoration) {
            rvGallery.removeItemDecoration(spaceDecoration!!)
        }
        spaceDecoration = GridSpaceDecoration(dimen, column0Indexes, column1Indexes)
        rvGallery.addItemDecoration(spaceDecoration!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The viewer reports one path it removed. That path is treated like a deleted one and the
        // whole list is rebuilt.
        if (requestCode == REQUEST_VIEW && resultCode == Activity.RESULT_OK && intent != null) {
            val path = intent.getStringExtra("INTENT_RESULT_IMAGE_PATH")
            if (StringUtils.isValidPath(path)) {
                removedPaths.add(path!!)
                buildItems()
                updateDecoration()
                adapter?.notifyDataSetChanged()
                updateCleanButton()
                updateEmptyView()
            }
        }
    }

    /**
     * Read back in initData, so a rotation keeps the groups, the removed paths and the deleted
     * size.
     */
    override fun onRetainCustomNonConfigurationInstance(): Any? = Triple(groupedPaths, removedPaths, deletedSize)

    /**
     * The caller always gets RESULT_OK with the removed paths and the total deleted size, even if
     * nothing was deleted.
     */
    override fun onBackPressed() {
        val intent = Intent().apply {
            putExtra("intent_result_image_path", removedPaths)
            putExtra("intent_result_image_delete_size", deletedSize)
        }
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    /**
     * Selects or clears every row, headers included, then lets updateCleanButton set the label and
     * flip selectAll.
     */
    override fun onRightClick() {
        if (this.selectAll) {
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
        updateCleanButton()
    }

    fun setCleanButtonEnabled(enabled: Boolean) {
        if (enabled) {
            btnClean.background = resources.getDrawable(com.cylerix.android.keepsecure.R.drawable.bg_button_clean)
            btnClean.isEnabled = true
        } else {
            btnClean.background = resources.getDrawable(com.cylerix.android.keepsecure.R.drawable.bg_button_clean_disable)
            btnClean.isEnabled = false
        }
    }

    /**
     * Selection state shared by header and image rows; every row in items is one of its two
     * subclasses.
     */
    abstract class SelectableItem : MultiItemEntity {
        var selected = false
    }

    inner class DateItem : SelectableItem() {
        var title: String? = null
        override fun getItemType(): Int {
            return dateType
        }
    }

    inner class ImageItem : SelectableItem() {
        var path: String? = null
        override fun getItemType(): Int {
            return pictureType
        }
    }

    /**
     * Binds headers and images and wires their selection clicks. Header clicks redraw the whole
     * list; image clicks redraw only the image and its header.
     */
    inner class GalleryAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        init {
            addItemType(dateType, com.cylerix.android.keepsecure.R.layout.item_dim_time)
            addItemType(pictureType, com.cylerix.android.keepsecure.R.layout.item_dim_picture)
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
            val itemType = item!!.itemType
            if (itemType == dateType) {
                val dateItem = item as DateItem
                helper?.setText(com.cylerix.android.keepsecure.R.id.tv_date, dateItem.title)
                val ivChoose: ImageView? = helper?.getView(com.cylerix.android.keepsecure.R.id.iv_choose)
                if (dateItem.selected) {
                    ivChoose?.setImageResource(com.cylerix.android.keepsecure.R.drawable.ic_choose)
                } else {
                    ivChoose?.setImageResource(
                        com.cylerix.android.keepsecure.R.drawable.ic_un_choose
                    )
                }
                ivChoose?.setOnClickListener {
                    dateItem.selected = !dateItem.selected
                    // The header's adapter position is its key in dateIndexMap, so this selects or
                    // clears exactly that group's images.
                    setGroupSelected(helper!!.adapterPosition, dateItem.selected)
                    notifyDataSetChanged()
                    updateCleanButton()
                }
            } else if (itemType == pictureType) {
                val imageItem = item as ImageItem
                val ivChoose: ImageView? = helper?.getView(com.cylerix.android.keepsecure.R.id.iv_choose)
                if (imageItem.selected) {
                    ivChoose?.setImageResource(com.cylerix.android.keepsecure.R.drawable.ic_choose)
                } else {
                    ivChoose?.setImageResource(
                        com.cylerix.android.keepsecure.R.drawable.ic_un_choose_gray
                    )
                }
                ivChoose?.setOnClickListener {
                    imageItem.selected = !imageItem.selected
                    // Returns the header position of the clicked image's group, so the header's
                    // check mark is redrawn along with the image.
                    val adIndex = toggleGroupSelection(helper!!.adapterPosition, imageItem.selected)
                    updateCleanButton()
                    notifyItemChanged(adIndex)
                    notifyItemChanged(helper.adapterPosition)
                }
                // Tapping the thumbnail itself opens the image in ViewImageActivity for a result,
                // separately from the check mark.
                ImageLoader.load(imageItem.path, helper?.getView<ImageView>(com.cylerix.android.keepsecure.R.id.iv_thumb))
                helper?.itemView?.setOnClickListener {
                    val intent = Intent(this@ImageListSortedActivity, ViewImageActivity::class.java)
                    intent.putExtra("intent_path_image_path", imageItem.path)
                    intent.putExtra("intent_param_mode", 0)
                    intent.putExtra("intent_param_filemode", fileMode)
                    startActivityForResult(intent, REQUEST_VIEW)
                }
            }
        }
    }

    /**
     * Finds the group that contains position. Clearing an image always clears its header;
     * selecting one sets the header only when every image in that group is now selected. Returns
     * the header position, or 0 if no group holds the position.
     */
    private fun toggleGroupSelection(position: Int, selected: Boolean): Int {
        var adIndex = 0
        for (entry in dateIndexMap.entries) {
            if (entry.value.contains(position)) {
                val dateItem = items[entry.key] as DateItem
                if (!selected) {
                    // 取消选中
                    if (dateItem.selected) {
                        dateItem.selected = false
                    }
                } else {
                    if (!dateItem.selected) {
                        // 点击选中，同一组是否都选中
                        var allSelected = true
                        for (dimIndex in entry.value) {
                            val imageItem = items[dimIndex]
                            if (imageItem is ImageItem && !imageItem.selected) {
                                allSelected = false
                                break
                            }
                        }
                        if (allSelected) {
                            dateItem.selected = true
                        }
                    }
                }
                adIndex = entry.key
                break
            }
        }
        return adIndex
    }

    /**
     * Expects a header position that is a key of dateIndexMap and sets each image of that group to
     * the same state.
     */
    private fun setGroupSelected(dateIndex: Int, selected: Boolean) {
        val indexes = dateIndexMap[dateIndex]
        for (index in indexes!!) {
            val imageItem = items[index] as ImageItem
            imageItem.selected = selected
        }
    }

}
