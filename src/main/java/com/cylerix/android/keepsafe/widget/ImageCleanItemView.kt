/*
 * Builds one row of an image-cleaning screen: a title chosen by mode, the summed size of the row's
 * images, and up to four square thumbnails, the fourth showing a "+N" count of the rest. Each
 * constructor copies its data into one of three stores (plain files, path groups keyed by string,
 * or gallery scan items), inflates the layout, then calls updateViews and initClickListener in
 * that order. A tap puts the data into the ScanCache singleton and opens a list activity for a
 * result. removeDeletedPaths and addRecoveredPath edit the stored data and redraw the row.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ads.interstitial.FileSizeCalculator
import app.scan.data.ScanCache
import app.scan.data.ScanItem
import app.scan.data.ScanResult
import app.storage.AppUtils2
import app.storage.FileSizeFormatter
import app.storage.ImageLoader
import app.storage.model.Measurement
import com.cylerix.android.keepsafe.ui.imageclean.GalleryListActivity
import com.cylerix.android.keepsafe.ui.imageclean.ImageListActivity
import com.cylerix.android.keepsafe.ui.imageclean.ImageListSortedActivity
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.RxBaseActivity
import app.device.DisplayInfo
import kotlinx.android.synthetic.main.view_item_image_clean.view.*
import java.io.File
import java.util.Locale

class ImageCleanItemView : FrameLayout {

    /**
     * Selects the category: 0–6 each pick a title string, 6 reads galleryData, 2 and 4 read
     * sortedData, and all other values read filedata. On click it also picks the activity and
     * request code.
     */
    var mode = 0
    var activity: RxBaseActivity? = null

    var filedata = arrayListOf<File>()
    var galleryData = arrayListOf<ScanItem>()
    /**
     * Groups of image paths under string keys, used only in modes 2 and 4; only the values are
     * read here, never the keys.
     */
    var sortedData = hashMapOf<String, ArrayList<String>>()
    /**
     * Called after every tap, once the list activity has been requested; by default it does
     * nothing.
     */
    var clickCallback: (ImageCleanItemView) -> Unit = {}

    /**
     * The list is copied, so later removals here leave the caller's list untouched. inflate must
     * run before updateViews, which looks up tvName, tvSize and vgContainer among the inflated
     * children.
     */
    constructor(activity: RxBaseActivity, mode: Int, filedata: ArrayList<File>) : super(activity) {
        this.activity = activity
        this.mode = mode
        this.filedata.addAll(filedata)
        inflate(context, R.layout.view_item_image_clean, this)
        updateViews()
        initClickListener()
    }

    constructor(activity: RxBaseActivity, mode: Int, sortedData: HashMap<String, ArrayList<String>>) : super(activity) {
        this.activity = activity
        this.mode = mode
        this.sortedData.putAll(sortedData)
        inflate(context, R.layout.view_item_image_clean, this)
        updateViews()
        initClickListener()
    }

    /**
     * Gallery rows fix mode at 6, which drives both the title and the click path.
     */
    constructor(activity: RxBaseActivity, galleryData: ArrayList<ScanItem>) : super(activity) {
        this.activity = activity
        mode = 6
        this.galleryData.addAll(galleryData)
        inflate(context, R.layout.view_item_image_clean, this)
        updateViews()
        initClickListener()
    }

    /**
     * Rebuilds the whole row from the current data and can be called again after any change,
     * because the lists are re-sorted newest first and vgContainer is cleared before tiles are
     * added.
     */
    fun updateViews() {
        // Sorting in place means the first four tiles are the most recently modified entries.
        filedata.sortWith(Comparator { o1: File, o2: File -> compareFileByModified(o1, o2) })
        galleryData.sortWith(Comparator { o1, o2 -> compareGalleryByModified(o1, o2) })

        // four thumbnails per row
        val width = (AppUtils2.getScreenWidth(context) - DisplayInfo.dpToPx(76F)) / 4
        // Clearing first stops tiles from piling up on a redraw. Width example: on a 1080 px
        // screen where dpToPx(76F) gives 228, each tile is (1080 - 228) / 4 = 213 px square.
        vgContainer.removeAllViews()

        // A mode outside 0–6 leaves the title unchanged.
        when (mode) {
            0 -> tvName.text = context.getString(R.string.Picturecleaning_Screenshotpicture)
            1 -> tvName.text = context.getString(R.string.Picturecleaning_Bigpicture)
            2 -> tvName.text = context.getString(R.string.Picturecleaning_Similarpictures)
            3 -> tvName.text = context.getString(R.string.PictureCleanup_BlurPicture)
            4 -> tvName.text = context.getString(R.string.Picturecleaning_Samepictures)
            5 -> tvName.text = context.getString(R.string.PictureCleanup_Thumbnail)
            6 -> tvName.text = context.getString(R.string.PictureCleanup_Gallery)

        }

        when (mode) {
            // gallery
            6 -> {
                // The size covers every data file of every gallery item, not only the ones that
                // get a tile.
                var totalSize = 0L
                for (item in galleryData) {
                    totalSize += FileSizeCalculator.getInstance().getTotalSize(item.dataFiles)
                }
                // This counts files, not items, while tiles are drawn one per item: five items
                // with three files each give 15 and a badge of +11.
                var totalPicSize = 0
                for (item in galleryData) {
                    totalPicSize += item.dataFiles.size
                }
                val measurement: Measurement = FileSizeFormatter.format(totalSize)
                // Locale.ENGLISH keeps a dot as the decimal separator, so an amount of 12.345 with
                // unit MB shows as 12.3MB.
                tvSize.text = String.format(Locale.ENGLISH, "%.1f", measurement.amount) + measurement.unit
                if (galleryData.size == 0) {
                    visibility = View.GONE
                } else {
                    for (i in galleryData.indices) {
                        if (i<4) {
                            val imageView: View
                            // The item's appName is passed to ImageLoader as the image source, and
                            // compareGalleryByModified also reads it as a file path.
                            val firstParam = galleryData[i].appName
                            // Index 3 is the last slot. With exactly four entries it holds a plain
                            // tile; with more it holds the overlay layout carrying the "+N" count.
                            if (i == 3) {
                                if (galleryData.size == 4) {
                                    imageView = ImageView(context)
                                    val layoutParams = ViewGroup.LayoutParams(width, width)
                                    ImageLoader.load(firstParam, imageView)
                                    vgContainer.addView(imageView, layoutParams)
                                } else {
                                    // last slot shows how many more pictures there are
                                    imageView = View.inflate(context, R.layout.view_item_image_clean_lastpic, null)
                                    val ivPic = imageView.findViewById<ImageView>(R.id.ivPic)
                                    val tvTotalNum = imageView.findViewById<TextView>(R.id.tvTotalNum)
                                    ImageLoader.load(firstParam, ivPic)
                                    tvTotalNum.text = "+" + (totalPicSize - 4)
                                    val layoutParams = ViewGroup.LayoutParams(width, width)
                                    vgContainer.addView(imageView, layoutParams)
                                }
                            } else {
                                imageView = ImageView(context)
                                val layoutParams = ViewGroup.LayoutParams(width, width)
                                ImageLoader.load(firstParam, imageView)
                                vgContainer.addView(imageView, layoutParams)
                            }
                            // Spacers follow slots 0–2 only, so a full row is four tiles and three
                            // gaps, each 6 dp wide and 6 px high.
                            if (i != 3) {
                                val spaceView = View(context)
                                val spaceParams = ViewGroup.LayoutParams(DisplayInfo.dpToPx(6f), 6)
                                vgContainer.addView(spaceView, spaceParams)
                            }
                        }
                    }
                }
            }
            // same and similar pictures
            4, 2 -> {
                // Flattens every group into one unsorted list, so HashMap iteration order decides
                // which four paths get tiles.
                val fileList = arrayListOf<File>()
                sortedData.values.forEach {
                    for (path in it) {
                        fileList.add(File(path))
                    }
                }
                var totalSize: Long = 0
                for (file in fileList) {
                    totalSize += FileSizeCalculator.getInstance().getFileSize(file.path)
                }
                val measurement: Measurement = FileSizeFormatter.format(totalSize)
                tvSize.text = String.format(Locale.ENGLISH, "%.1f", measurement.amount) + measurement.unit
                if (fileList.size == 0) {
                    visibility = View.GONE
                } else {
                    for (i in fileList.indices) {
                        if (i<4) {
                            val imageView: View
                            val firstParam = fileList[i].absolutePath
                            if (i == 3) {
                                if (fileList.size == 4) {
                                    imageView = ImageView(context)
                                    val layoutParams = ViewGroup.LayoutParams(width, width)
                                    ImageLoader.load(firstParam, imageView)
                                    vgContainer.addView(imageView, layoutParams)
                                } else {
                                    imageView = View.inflate(context, R.layout.view_item_image_clean_lastpic, null)
                                    val ivPic = imageView.findViewById<ImageView>(R.id.ivPic)
                                    val tvTotalNum = imageView.findViewById<TextView>(R.id.tvTotalNum)
                                    ImageLoader.load(firstParam, ivPic)
                                    // Example: groups holding 3 and 4 paths give seven files, so
                                    // four tiles are drawn and the last one shows +3.
                                    tvTotalNum.text = "+" + (fileList.size - 4)
                                    val layoutParams = ViewGroup.LayoutParams(width, width)
                                    vgContainer.addView(imageView, layoutParams)
                                }
                            } else {
                                imageView = ImageView(context)
                                val layoutParams = ViewGroup.LayoutParams(width, width)
                                ImageLoader.load(firstParam, imageView)
                                vgContainer.addView(imageView, layoutParams)
                            }
                            if (i != 3) {
                                val spaceView = View(context)
                                val spaceParams = ViewGroup.LayoutParams(DisplayInfo.dpToPx(6f), 6)
                                vgContainer.addView(spaceView, spaceParams)
                            }
                        }
                    }
                }
            }

            else -> {
                var totalSize: Long = 0
                for (file in filedata) {
                    totalSize += FileSizeCalculator.getInstance().getFileSize(file.path)
                }
                val measurement: Measurement = FileSizeFormatter.format(totalSize)
                tvSize.text = String.format(Locale.ENGLISH, "%.1f", measurement.amount) + measurement.unit
                if (filedata.size == 0) {
                    visibility = View.GONE
                } else {
                    // Restores the row if an earlier update hid it and a recovery has since
                    // refilled filedata.
                    visibility = View.VISIBLE
                    for (i in filedata.indices) {
                        if (i<4) {
                            val imageView: View
                            val firstParam = filedata[i].absolutePath
                            if (i == 3) {
                                if (filedata.size == 4) {
                                    imageView = ImageView(context)
                                    val layoutParams = ViewGroup.LayoutParams(width, width)
                                    ImageLoader.load(firstParam, imageView)
                                    vgContainer.addView(imageView, layoutParams)
                                } else {
                                    imageView = View.inflate(context, R.layout.view_item_image_clean_lastpic, null)
                                    val ivPic = imageView.findViewById<ImageView>(R.id.ivPic)
                                    val tvTotalNum = imageView.findViewById<TextView>(R.id.tvTotalNum)
                                    ImageLoader.load(firstParam, ivPic)
                                    tvTotalNum.text = "+" + (filedata.size - 4)
                                    val layoutParams = ViewGroup.LayoutParams(width, width)
                                    vgContainer.addView(imageView, layoutParams)
                                }
                            } else {
                                imageView = ImageView(context)
                                val layoutParams = ViewGroup.LayoutParams(width, width)
                                ImageLoader.load(firstParam, imageView)
                                vgContainer.addView(imageView, layoutParams)
                            }
                            if (i != 3) {
                                val spaceView = View(context)
                                val spaceParams = ViewGroup.LayoutParams(DisplayInfo.dpToPx(6f), 6)
                                vgContainer.addView(spaceView, spaceParams)
                            }
                        }
                    }
                }
            }
        }
    }

    fun initClickListener() {
        // Only the title and mode travel in the Intent; the lists themselves go through the
        // ScanCache singleton. The request codes are 13 for gallery, 14 for the sorted modes and
        // 12 for the rest, so the caller can tell the results apart.
        setOnClickListener {
            when (mode) {
                6 -> {
                    val fileList = arrayListOf<String>()
                    for (file in filedata) {
                        fileList.add(file.absolutePath)
                    }
                    // Gallery items are handed over wrapped in a new ScanResult as its appInfos.
                    val scanResult = ScanResult()
                    scanResult.appInfos = galleryData
                    ScanCache.instance.scanResult = scanResult
                    activity?.startActivityForResult(Intent(context, GalleryListActivity::class.java), 13)
                }
                4, 2 -> {
                    ScanCache.instance.pathMap = sortedData
                    // With no activity attached nothing is launched, but the cache has already
                    // been set and clickCallback still runs.
                    activity?.let {
                        val intent = Intent(context, ImageListSortedActivity::class.java)
                        intent.putExtra("intent_title", tvName.text)
                        intent.putExtra("intent_file_mode", mode)
                        activity?.startActivityForResult(intent, 14)
                    }
                }
                else -> {
                    val fileList = arrayListOf<String>()
                    for (file in filedata) {
                        fileList.add(file.absolutePath)
                    }
                    ScanCache.instance.pathNames = fileList
                    activity?.let {
                        val intent = Intent(context, ImageListActivity::class.java)
                        // Big-picture mode gives the list screen its own title string; the other
                        // modes reuse the row's title.
                        if (mode == 1) {
                            intent.putExtra("intent_title", context.getString(R.string.Picturecleaning_Bigpicture1))
                        } else {
                            intent.putExtra("intent_title", tvName.text)
                        }
                        intent.putExtra("intent_file_mode", mode)
                        activity?.startActivityForResult(intent, 12)
                    }
                }
            }
            clickCallback(this)
        }
    }

    /**
     * Matches on absolute path and edits only filedata; galleryData and sortedData stay as they
     * are before the redraw.
     */
    fun removeDeletedPaths(delPathes: ArrayList<String>) {
        // Iterating over a copy lets entries be removed from filedata without a
        // ConcurrentModificationException.
        val iterator = ArrayList<File>(filedata)
        for (file in iterator) {
            if (delPathes.contains(file.absolutePath)) {
                filedata.remove(file)
            }
        }
        updateViews()
    }

    fun addRecoveredPath(recoverPath: String) {
        when (mode) {
            6 -> {
                for (item in galleryData) {
                    // An item takes the file when its packageName equals the file's parent
                    // directory name; for example, /x/com.foo/a.jpg goes to item com.foo. A path
                    // matching no item is not stored.
                    if (item.packageName == File(recoverPath).parentFile.name) {
                        item.dataFiles.add(File(recoverPath))
                    }
                }
            }
            // the sorted modes keep their data as is
            2, 4 -> {
            }
            else -> {
                // Appended at the end; updateViews re-sorts, so it still appears in date order.
                filedata.add(File(recoverPath))
            }
        }
        updateViews()
    }

    companion object {
        /**
         * Newest first: a file modified at 2000 ms sorts before one at 1000 ms. Equal times return
         * 0 and keep their relative order, since sortWith is stable.
         */
        private fun compareFileByModified(o1: File, o2: File): Int {
            if (o1.lastModified() > o2.lastModified()) {
                return -1
            } else if (o1.lastModified() < o2.lastModified()) {
                return 1
            }
            return 0
        }

        /**
         * The same newest-first order for gallery items, using the file named by appName; a
         * missing file reads as 0 and sorts last.
         */
        private fun compareGalleryByModified(o1: ScanItem, o2: ScanItem): Int {
            val time1 = File(o1.appName).lastModified()
            val time2 = File(o2.appName).lastModified()
            if (time1 > time2) {
                return -1
            } else if (time1 < time2) {
                return 1
            }
            return 0
        }
    }
}
