/*
 * Lists scanned image groups, one row per ScanItem, and opens a group in ImageListActivity. Groups
 * are read once from ScanCache.scanResult, which is then cleared, or from the pair retained across
 * a configuration change. A row click records its position, puts the group's file paths in
 * ScanCache.pathNames and starts ImageListActivity with request code 10. The returned paths are
 * then dropped from that group, or the row is removed when the counts match. Rows reuse ScanItem
 * fields: packageName is the name, iconPath is the size text and appName is the thumbnail path.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.ads.interstitial.FileSizeCalculator
import com.pelrivik.android.base.utils.L
import app.scan.data.ScanCache
import app.scan.data.ScanItem
import app.storage.FileUtil
import app.storage.ImageLoader
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.imagelist_gallery.*
import java.io.File
import java.util.ArrayList

class GalleryListActivity : BaseActivity() {
    private var adapter: GalleryAdapter? = null
    private val datas = ArrayList<ScanItem>()
    /**
     * Index of the row last opened; onActivityResult relies on it, which is why it is retained
     * across recreation.
     */
    private var clickPosition: Int = 0

    companion object {}


    override fun getLayoutId(): Int {
        return R.layout.imagelist_gallery
    }

    override fun initView(bundle: Bundle?) {
        initTitleBar()
        titleBar.setSubPageTitle(R.string.PictureCleanup_Gallery)
        val layoutManager = LinearLayoutManager(this)
        adapter = GalleryAdapter(datas)
        rvGallery.layoutManager = layoutManager
        rvGallery.adapter = adapter
        val scanResult = ScanCache.scanResult
        if (scanResult?.appInfos != null)
            datas.addAll(scanResult.appInfos!!)
        // Cleared so that later screens do not read the same result again.
        ScanCache.scanResult = null
        // A screen recreated after a rotation gets back the groups it showed and the one it opened.
        (lastCustomNonConfigurationInstance as Pair<ArrayList<ScanItem>, Int>?)?.let {
            datas.addAll(it.first)
            clickPosition = it.second
        }
        adapter?.setOnItemClickListener { adapter, view, position ->
            clickPosition = position
            val intent = Intent(this@GalleryListActivity, ImageListActivity::class.java)
            val pathList = ArrayList<String>()
            // A group with null dataFiles passes an empty path list.
            val list = datas[position]?.dataFiles
            if (list != null) for (file in list) {
                pathList.add(file.absolutePath)
            }
            ScanCache.pathNames = pathList
            startActivityForResult(intent, 10)
        }

        updateEmptyView()
    }

    /**
     * Hands the live list and the clicked position to the recreated instance.
     */
    override fun onRetainCustomNonConfigurationInstance(): Any? = Pair(datas, clickPosition)

    override fun initListener() {

    }

    override fun initData() {

    }

    override fun initOther() {

    }

    inner class GalleryAdapter(data: MutableList<ScanItem>) :
        BaseQuickAdapter<ScanItem, BaseViewHolder>(R.layout.item_mygallery, data) {

        override fun convert(helper: BaseViewHolder?, item: ScanItem?) {
            helper?.setText(R.id.tv_name, item?.packageName)
            helper?.setText(R.id.tv_num, getString(R.string.PictureCleanup_Leaf, item?.dataFiles?.size))
            // iconPath holds the formatted total size, which is rewritten after deletions.
            helper?.setText(R.id.tv_size, item?.iconPath)
            // appName holds the path of the newest file, used as the thumbnail.
            ImageLoader.loadImage(item?.appName, helper?.getView(R.id.iv_thumb))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.log("111", "requestCode为$requestCode")
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // An empty list is skipped, so datas[clickPosition] is never read from it.
                if (datas.size > 0) {
                    val resultList = data.getSerializableExtra("intent_result_image_path") as ArrayList<String>
                    val item = datas[clickPosition]
                    // A result whose length equals the group's file count, or a group that is
                    // already empty, removes the whole row.
                    if (item.dataFiles?.size == resultList.size || item.dataFiles?.size == 0) {
                        // 删除全部项
                        if (datas.size == 0) {
                            adapter?.setNewData(null)
                        } else {
                            datas.removeAt(clickPosition)
                            adapter?.notifyItemRemoved(clickPosition)
                        }
                    } else {
                        // Iterates over a copy, so removing from dataFiles inside the loop cannot
                        // throw ConcurrentModificationException.
                        val list = ArrayList<File>()
                        list.addAll(item.dataFiles!!)
                        for (value in list) {
                            if (resultList.contains(value.absolutePath)) {
                                item.dataFiles!!.remove(value)
                            }
                        }
                        // Size text is recomputed from the files that remain.
                        item.iconPath = FileUtil.formatSize(FileSizeCalculator.getInstance().getTotalSize(item.dataFiles))
                        item.appName = item.dataFiles!![0]?.absolutePath
                        // Re-sorts newest first and resets appName to the newest remaining file.
                        refreshItem(item)
                        adapter?.notifyItemChanged(clickPosition)
                    }
                    updateEmptyView()
                }
            }
        }
    }

    fun updateEmptyView() {
        // Only hides the list; nothing here shows it again.
        if (datas.isEmpty()) {
            rvGallery?.visibility = View.GONE
        }
    }

    fun refreshItem(scanItem: ScanItem?) {
        // Returns early for an empty group, so get(0) below cannot fail; a null group or list
        // skips the sort.
        if (scanItem?.dataFiles?.size == 0)
            return

        scanItem?.dataFiles?.sortWith(Comparator { file, otherFile -> compareByModifiedTime(file, otherFile) })

        scanItem?.appName = scanItem?.dataFiles?.get(0)?.absolutePath
    }

    private fun compareByModifiedTime(file: File, otherFile: File): Int {
        val modified = file.lastModified()
        val otherModified = otherFile.lastModified()
        // Sorts in descending order: a file modified at 300 against one at 100 gives -1, so the
        // newer file comes first, and equal times keep their order.
        return if (modified == otherModified) 0 else if (modified > otherModified) -1 else 1
    }

}
