package app.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.cylerix.android.keepsafe.widget.AppSpecialDeleteProgressView
import com.cylerix.android.keepsecure.R
import app.storage.FileUtil
import app.ads.interstitial.FileSizeCalculator
import com.pelrivik.android.base.utils.L
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.util.ToastUtils
import app.storage.StorageHelper
import app.report.DeleteStatsReporter
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Works through the paths from setData one by one. Mode 0 deletes them, mode 1 restores them from
 * the recycle dir, and mode 2 moves them into it. The batch starts in onDismissed, so setData must
 * run first because imagePathList is lateinit; a dialog restored without it closes there.
 */
class ImageCleanDeleteDialog : BaseDialog {
    private lateinit var imagePathList: ArrayList<String>
    private lateinit var disposable: Disposable
    /**
     * Incremented on the worker thread, under the dialog's lock together with the file it counts,
     * and read on the main thread. On cancel it also bounds the slice of imagePathList and
     * imagePathListSizes that gets reported.
     */
    private var processedCount = 0 // 当前处理的图片数量
    /**
     * Grows in every mode, so a completed run reports the size it handled, as a cancel does.
     */
    private var deletedSize = 0L
    var mode = 0
        private set
    var folderId = 0
        private set

    var callback: StatusCallback? = null
        private set

    /**
     * Filled in the same order as imagePathList before any file is touched, so on cancel the first
     * processedCount entries give the size already handled.
     */
    private val imagePathListSizes = ArrayList<Long>()

    companion object

    interface StatusCallback {
        fun onFinished()

        // 传递已处理的图片路径列表
        fun onPathsRemoved(deletedPaths: ArrayList<String>)

        fun onSizeCounted(deletedSize: Long)
        fun onCancelled()
    }

    /**
     * The system restores a shown dialog through this constructor when its screen is recreated;
     * onDismissed then closes it, as its paths and callback stayed with the old screen.
     */
    constructor() : this(0)

    constructor(mode: Int) : super() {
        this.mode = mode
    }

    constructor(mode: Int, folderId: Int) : super() {
        this.mode = mode
        this.folderId = folderId
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_imageclean_file_delete
    }

    override fun bindViews(view: View) {

    }

    override fun bindListeners() {
        getView()?.findViewById<TextView>(R.id.btnCancel)!!.setOnClickListener { v ->
            onCancelClick(
                v
            )
        }
    }

    override fun onDismissed() {
        if (!::imagePathList.isInitialized) {
            dismissAllowingStateLoss()
            return
        }
        if (mode == 1) {
            getView()?.findViewById<TextView>(R.id.tvDesc)!!.text = getString(R.string.Picturecleaning_Recycle_restoring)
            getView()?.findViewById<TextView>(R.id.btnCancel)!!.text = getString(R.string.Picturecleaning_Recycle_cancelrestore)
        } else {
            getView()?.findViewById<TextView>(R.id.tvDesc)!!.text = getString(R.string.PictureCleanup_Deleting)
            getView()?.findViewById<TextView>(R.id.btnCancel)!!.text = getString(R.string.PictureCleanup_Deleting_Cancel)
        }

        // Sizes are taken before processing because deleteFile removes the file at each path.
        imagePathList.forEach {
            val fileSize = FileSizeCalculator.getInstance().getFileSize(it)
            imagePathListSizes.add(fileSize)
        }

        getView()?.findViewById<TextView>(R.id.tvTotalNum)!!.also {
            // Shows the total as "/N", for example "/12", after the processed count in tvDeleteum.
            it.text = "/" + imagePathList.size
        }
        // 使用 RxJava 2 进行链式调用
        Observable.fromIterable(imagePathList)
            .flatMap(Function<String, ObservableSource<Int>> {
                // Blocks on the file copy or delete plus a 100 ms sleep, then emits one running
                // count per path.
                processImage(it)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()) // 在主线程更新 UI
            .subscribe(object : Observer<Int> {
                override fun onSubscribe(d: Disposable) {
                    // onCancelClick disposes this, so cancelling depends on the subscription
                    // having started.
                    disposable = d
                }

                override fun onNext(progress: Int) {
                    updateProgress(progress)
                }

                // An error ends the stream without onComplete; it is reported like a cancel, with
                // the files handled so far.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    getView()?.findViewById<TextView>(R.id.btnCancel)?.performClick()
                }

                override fun onComplete() {
                    // Runs 500 ms later. Callbacks, toast and stats fire only if the dialog is
                    // still visible then; otherwise the result is just logged.
                    AppContextHolder.postDelayed({
                        if (isVisible) {
                            L.debug("ImageCleanDeleteProgressDialog", "onComplete,isVisible true")
                            this@ImageCleanDeleteDialog.callback?.onFinished()
                            if (mode == 1) {
                                ToastUtils.show(getString(R.string.Picturecleaning_Recycle_restoresuccess, imagePathList.size))
                            } else {
                                ToastUtils.show(getString(R.string.Picturecleaning_Recycle_deletesuccess, imagePathList.size))
                            }

                            // Every path was processed, so the full list is reported.
                            this@ImageCleanDeleteDialog.callback?.onPathsRemoved(imagePathList)

                            // 回调删除的 Size
                            L.debug("ImageCleanDeleteProgressDialog", "图片清理，回调Size" + deletedSize)
                            this@ImageCleanDeleteDialog.callback?.onSizeCounted(deletedSize)

                            reportDeleteStats(deletedSize, processedCount)

                            dismissAllowingStateLoss()
                        } else {
                            L.debug("ImageCleanDeleteProgressDialog", "onComplete完成,isVisible false")
                        }
                    }, 500L)
                }
            })

    }

    // 更新进度显示
    private fun updateProgress(progress: Int) {
        getView()?.let {
            if (it.findViewById<View>(R.id.tvDeleteum) != null) {
                it.findViewById<TextView>(R.id.tvDeleteum)?.also { tvDeleteNum ->
                    tvDeleteNum.text = processedCount.toString()
                    // The fraction is processed over total, read back from the text, so 3 of 12
                    // gives 0.25.
                    it.findViewById<AppSpecialDeleteProgressView>(R.id.progressView)!!
                        .setProgressNum(tvDeleteNum.text.toString().toDouble() / imagePathList.size.toDouble())
                }
            }
        }
    }


    // 处理图片方法，使用 RxJava 2
    private fun processImage(path: String): ObservableSource<Int> {
        synchronized(this) {
            // After a cancel no further file is touched.
            if (disposable.isDisposed) return Observable.empty()
            deletedSize += FileSizeCalculator.getInstance().getFileSize(path)
            if (mode == 1) {
                // 1.通过:相对路径 更新移除的文件名  2.根据路径 移回原来的文件夹
                val name = File(path).name
                val split = name.split(":")
                // Expects names of the form "folderId:name" as written in mode 2. A name without ':'
                // throws here.
                val oldName = split[1]
                val oldPath = FileSizeCalculator.getRestorePath(oldName)
                if (FileUtil.copyFile(File(path), File(oldPath))) FileUtil.deleteFile(path)
            } else {
                if (mode == 0) {
                    FileSizeCalculator.getInstance().delete(path)
                } else if (mode == 2) {
                    // 存入的格式： 文件夹ID:文件名
                    // The recycle name is folderId, ':' and the recycle name, so folder 7 gives
                    // "7:<name>", which mode 1 splits back apart.
                    // 源文件也要移除，移动复制的方法不一样
                    if (FileUtil.copyFile(File(path), File(StorageHelper.getRecycleDir() + File.separator + folderId + ":" + FileSizeCalculator.getRecycleName(File(path).absolutePath)))) FileUtil.deleteFile(path)
                }
            }
            processedCount++
        }

        // 添加延迟
        try {
            // Adds 100 ms per image, so 50 images take at least 5 s.
            Thread.sleep(100)
        } catch (e: InterruptedException) {
            e.printStackTrace()
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt()
        }
        // 返回当前完成的进度数量
        return Observable.just(processedCount)
    }


    /**
     * Reports only what finished: the first processedCount paths and their pre-measured sizes. An
     * image still in progress is not counted until processedCount is incremented.
     */
    private fun onCancelClick(v: View?) {
        callback?.onCancelled()
        // 关闭当前对话框
        dismissAllowingStateLoss()
        // 停止批量处理线程; the lock waits for a file in progress to be counted
        synchronized(this) { disposable.dispose() }
        // 处理后的图片路径更新
        callback?.onPathsRemoved(ArrayList(imagePathList.subList(0, processedCount)))

        // 对应Size做统计
        var currentSize = 0L
        if (processedCount > 0) {
            for (index in 0 until processedCount) {
                currentSize += imagePathListSizes[index]
            }
        }

        callback?.onSizeCounted(currentSize)

        reportDeleteStats(currentSize, processedCount)

        if (mode == 1) {
            ToastUtils.show(getString(R.string.Picturecleaning_Recycle_restoresuccess, processedCount))
        } else {
            ToastUtils.show(getString(R.string.Picturecleaning_Recycle_deletesuccess, processedCount))
        }
    }

    /**
     * 上报删除状态
     * */
    fun reportDeleteStats(size: Long, count: Int) {
        // Only mode 2, moving into the recycle dir, is reported.
        if (mode == 2) {
            DeleteStatsReporter.reportDelete(size, count)
        }

    }

    // Back works as the cancel button, so the batch stops and what was done is reported.
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                getView()?.findViewById<TextView>(R.id.btnCancel)?.performClick()
            }
            return true
        }
        return false
    }

    fun setData(imagePathList: ArrayList<String>, statusCallBack: StatusCallback) {
        this.imagePathList = imagePathList
        this.callback = statusCallBack
    }
}
