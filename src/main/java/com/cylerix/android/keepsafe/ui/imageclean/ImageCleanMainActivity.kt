/*
 * Shows the result of a picture scan as a stack of item rows, one per result category plus an app
 * row, and keeps a running byte total of cleanable space in step with deletions and restores. The
 * scan result comes from the retained instance after rotation, otherwise from ScanCache, which is
 * then cleared. Child screens report back through onActivityResult: deletions subtract their size
 * and strip paths from every row, while restores from the trash screen add their size and give
 * each path to the rows whose mode matches. Each change of the total rewrites or removes a
 * formatted size string in KeyValueStore.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.ads.interstitial.FileSizeCalculator
import com.pelrivik.android.base.utils.L
import app.scan.data.ScanCache
import app.scan.data.ScanResult
import app.storage.FileSizeFormatter
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.widget.ImageCleanItemView
import com.cylerix.android.keepsecure.R
import java.util.Locale
import kotlinx.android.synthetic.main.activity_image_clean_main.*

class ImageCleanMainActivity : BaseActivity() {
    // Null when neither the retained instance nor ScanCache held a result; then no rows are added,
    // and because the isEmpty check reads false for null, the empty view stays hidden.
    var cleanData: ScanResult? = null
    // Byte total seeded in initView and changed only by subtractDeletedSize and addRestoredSize.
    var totalCacheSize: Long = 0

    override fun bindReportData() {
        trackEvent("PictureCleanup_BlurPicture_Show")
    }

    fun refreshItemViews() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        vgContainer.removeAllViews()
        cleanData?.let {
            // onActivityResult casts every child of vgContainer to ImageCleanItemView, so only
            // such rows may be added here.
            vgContainer.addView(ImageCleanItemView(this, 0, it.junkFiles))
            vgContainer.addView(ImageCleanItemView(this, 1, it.apkFiles))
            vgContainer.addView(ImageCleanItemView(this, 2, it.dirPaths))
            vgContainer.addView(ImageCleanItemView(this, 3, it.residualFiles))
            vgContainer.addView(ImageCleanItemView(this, 4, it.dirFileNames))
            vgContainer.addView(ImageCleanItemView(this, 5, it.cacheDirs))
            vgContainer.addView(ImageCleanItemView(this, it.appInfos))
        }
        if (cleanData?.isEmpty == true) {
            vgContainer.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        } else {
            vgContainer.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_clean_main
    }

    override fun initViews() {
    }

    override fun initListeners() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Defaults to 0 when the caller sent no size. A recreated screen keeps the size it had left.
        totalCacheSize = savedInstanceState?.getLong("intent_param_total_size_cache") ?: intent.getLongExtra("intent_param_total_size_cache", 0)
        titleBar.setPageRightBtn(this, R.drawable.ic_systemgarbage, -1)
        initTitleBar()
        initPay.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        titleBar.setSubPageTitle(R.string.Home_PictureCleanup)
        // A screen recreated after a rotation gets back the result it held.
        cleanData = lastCustomNonConfigurationInstance as ScanResult? ?: ScanCache.scanResult
        refreshItemViews()
        // Clearing after the read means a later visit to this screen does not reuse the same
        // result; from here on the data lives only in cleanData and the retained instance.
        ScanCache.scanResult = null
    }

    // Pictures deleted on this visit are dropped, so the recreated rows show what is left.
    override fun onRetainCustomNonConfigurationInstance(): Any? = cleanData?.apply {
        // Only these four lists are filtered against the file system; dirPaths, dirFileNames and
        // appInfos are passed on as they are.
        for (files in arrayOf(junkFiles, apkFiles, residualFiles, cacheDirs)) files.retainAll { it.exists() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("intent_param_total_size_cache", totalCacheSize)
    }

    // The amount is formatted with one decimal under Locale.ENGLISH, so the separator is always a
    // dot. When the formatted amount is exactly 0.0 the stored string is removed instead of saved
    // as zero.
    fun subtractDeletedSize(deleteSize: Long) {
        totalCacheSize -= deleteSize
        val size = FileSizeFormatter.format(totalCacheSize)
        val formatSize = String.format(Locale.ENGLISH, "%.1f", size.amount)
        if (size.amount == 0.0) {
            KeyValueStore.getInstance().removeKey("image_clean_decri_mainactivity")
        } else {
            L.log(className, "图片清理,删除的size为" + deleteSize + ",更新sp的值为" + formatSize + size.unit)
            KeyValueStore.getInstance().putStringMmkv("image_clean_decri_mainactivity", "$formatSize${size.unit}")
        }
    }

    // Mirrors subtractDeletedSize with the sign reversed and writes the same KeyValueStore key.
    fun addRestoredSize(restoreSize: Long) {
        totalCacheSize += restoreSize
        val size = FileSizeFormatter.format(totalCacheSize)
        val formatSize = String.format(Locale.ENGLISH, "%.1f", size.amount)
        if (size.amount == 0.0) {
            KeyValueStore.getInstance().removeKey("image_clean_decri_mainactivity")
        } else {
            L.log(className, "图片清理,恢复的size为" + restoreSize + ",更新sp的值为" + formatSize + size.unit)
            KeyValueStore.getInstance().putStringMmkv("image_clean_decri_mainactivity", "$formatSize${size.unit}")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes get the same handling: the total drops by the reported size and every
        // row is handed the full list of deleted paths.
        if (requestCode == 12 || requestCode == 14) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val deletePathList =
                    data.getSerializableExtra("intent_result_image_path") as ArrayList<String>
                val deleteSize = data.getLongExtra("intent_result_image_delete_size", 0)
                subtractDeletedSize(deleteSize)
                val itemCount = vgContainer.childCount
                if (itemCount > 0) {
                    for (i in 0 until itemCount) {
                        val imageCleanItemView = vgContainer.getChildAt(i) as ImageCleanItemView
                        imageCleanItemView.removeDeletedPaths(deletePathList)
                    }
                }
            }
        } else if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val restorePathList =
                    data.getSerializableExtra("INTENT_RESULT_IMAGE_PATH") as ArrayList<String>
                // Sizes of all restored entries are summed first and applied once after the loop,
                // so the stored string is rewritten a single time.
                var totalSize: Long = 0

                // each entry is "<mode>:<path>"
                for (path in restorePathList) {
                    // For an entry "2:x.jpg", mode is 2 and the path passed to resolvePath is
                    // "x.jpg".
                    val splits = path.split(":")
                    val mode = splits[0].toInt()
                    val relativePath = FileSizeCalculator.resolvePath(splits[1])
                    totalSize += FileSizeCalculator.getInstance().getSize(relativePath)

                    val itemCount = vgContainer.childCount
                    if (itemCount > 0) {
                        for (i in 0 until itemCount) {
                            val imageCleanItemView = vgContainer.getChildAt(i) as ImageCleanItemView
                            // A restored path goes only to rows built with the same mode number,
                            // so entries whose mode matches no row are counted in the size but
                            // shown nowhere.
                            if (imageCleanItemView.mode == mode) {
                                imageCleanItemView.addRecoveredPath(relativePath)
                            }
                        }
                    }
                }
                addRestoredSize(totalSize)
            }
        }
    }

    override fun onRightClick() {
        trackEvent("PictureCleanup_Recycle_Click")
        val intent = Intent(this, TrashActivity::class.java)
        startActivityForResult(intent, 11)
    }

    companion object
}
