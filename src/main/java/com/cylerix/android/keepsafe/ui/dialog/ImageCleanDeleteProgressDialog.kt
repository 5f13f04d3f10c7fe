/*
 * Deletes, restores or moves a list of image files to a recycle directory while showing a count
 * and a progress bar, and reports the outcome through StatusCallBack. initData first records each
 * file's size. It then runs one RxJava stream on the io scheduler that handles the paths in order
 * and emits the running count to the main thread. On completion, finishDeleting runs 500 ms later
 * and reports the full list. The cancel button, which back and stream errors also trigger,
 * disposes the stream and reports only the first deleteNum paths. The dialog's own monitor guards
 * the disposed check and the counters, so a cancel never lands in the middle of a file operation.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.report.DeleteStatsReporter
import app.storage.StorageHelper
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.pelrivik.android.base.utils.L
import app.ads.interstitial.FileSizeCalculator
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.widget.AppSpecialDeleteProgressView
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp
import app.storage.FileUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * mode is one of the MODE_* constants below. setData must run before initData, because
 * imagePathList is lateinit; a dialog the system restores after its screen was recreated has no
 * list or callback and closes in initData.
 */
class ImageCleanDeleteProgressDialog(var mode: Int = MODE_DELETE) : BaseDialog() {
	/**
	 * Count of paths handled so far; a cancel also uses it as the end index into imagePathList and
	 * imagePathListSizes.
	 */
	private var deleteNum: Int = 0
	/**
	 * Sizes measured before any file is touched, in imagePathList order, so a cancel can still sum
	 * the first deleteNum of them after those files are gone.
	 */
	private var imagePathListSizes: ArrayList<Long> = arrayListOf()
	/**
	 * Sum of the sizes measured just before each file is handled; finishDeleting reports it.
	 */
	private var deleteFilesSize: Long = 0
	private lateinit var imagePathList: ArrayList<String>
	var statusCallBack: StatusCallBack? = null
	var fileMode = 0
	/**
	 * Assigned in onSubscribe before the first path is handled; the cancel button disposes it.
	 */
	private lateinit var disposable: Disposable
	/**
	 * Also sets fileMode, which becomes the prefix of each file name in MODE_TO_TRASH.
	 */
	constructor(mode: Int, fileMode: Int): this(mode){
		this.mode = mode
		this.fileMode = fileMode
	}
	override fun getLayoutId(): Int {
		return R.layout.dialog_imageclean_file_delete
	}

	override fun initData() {
		if (!::imagePathList.isInitialized) {
			dismissAllowingStateLoss()
			return
		}
		if (mode == MODE_RECOVER) {
			//批量恢复
			view?.findViewById<TextView>(R.id.tvDesc)!!.text = getString(R.string.Picturecleaning_Recycle_restoring)
			view?.findViewById<TextView>(R.id.btnCancel)!!.text = getString(R.string.Picturecleaning_Recycle_cancelrestore)
		} else {
			//图片清理
			view?.findViewById<TextView>(R.id.tvDesc)!!.text = getString(R.string.PictureCleanup_Deleting)
			view?.findViewById<TextView>(R.id.btnCancel)!!.text = getString(R.string.PictureCleanup_Deleting_Cancel)

		}
		for (path in imagePathList) {
			imagePathListSizes.add(FileSizeCalculator.getInstance().getSize(path))
		}
		// The total is written as "/" plus the count, for example "/12" for twelve paths.
		view?.findViewById<TextView>(R.id.tvTotalNum)!!.text = "/" + imagePathList.size
		Observable.fromIterable(imagePathList).flatMap {
			synchronized(this@ImageCleanDeleteProgressDialog) {
				// Checked under the same lock the cancel button holds while disposing, so once
				// cancel has run no further file is touched.
				if (disposable.isDisposed) return@flatMap Observable.empty<Int>()
				deleteFilesSize += FileSizeCalculator.getInstance().getSize(it)
				if (mode == MODE_RECOVER) {
					//恢复
					val fileName = File(it).name
					// Recycled names look like fileMode:encoded-path, as built in the
					// MODE_TO_TRASH branch. [1] takes the encoded original path, which is decoded
					// and used as the move target. A name with no ':' throws here and ends the
					// stream through onError.
					val originName = fileName.split(":")[1]
					val decodeName = FileSizeCalculator.decode(originName)
					FileUtil.move(File(it), File(decodeName))
					FileUtil.delete(it)
				} else if (mode == MODE_DELETE) {
					//删除
					FileSizeCalculator.getInstance().delete(it)
				}else if (mode == MODE_TO_TRASH){
					// 移动到回收站
					FileUtil.move(File(it), File(StorageHelper.getRecycleDir() + File.separator + fileMode+":"+ FileSizeCalculator.encode(File(it).absolutePath)))
					// The target name is fileMode, a ':' and the encoded absolute path; for
					// example, fileMode 0 gives "0:" followed by the encoded path.
					FileUtil.delete(it)
				}
				deleteNum++
			}
			try {
				// The 100 ms pause sits outside the lock, so a cancel can take the lock between
				// two files.
				Thread.sleep(100)
			} catch (e: InterruptedException) {
				e.printStackTrace()
				Thread.currentThread().interrupt()
			}
			// Emits the count after this file, for example 3 after the third path; onNext gets it
			// on the main thread.
			Observable.just(deleteNum)
		}.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object: Observer<Int> {
			override fun onComplete() {
				// If a cancel has already dismissed the dialog, finishDeleting finds it not
				// visible and reports nothing.
				BaseApp.postDelayed({ finishDeleting(this@ImageCleanDeleteProgressDialog) }, 500)
			}

			override fun onSubscribe(d: Disposable) {
				disposable = d
			}

			override fun onNext(num: Int) {
				updateProgress(num)
			}

			override fun onError(e: Throwable) {
				e.printStackTrace()
				// An error is handled like a user cancel, so the callback still gets the paths
				// finished so far.
				view?.findViewById<TextView>(R.id.btnCancel)?.performClick()
			}

		})
	}


	override fun onKey(dialog: DialogInterface, i: Int, event: KeyEvent): Boolean {
		if (i == KeyEvent.KEYCODE_BACK) {
			// Only key-up triggers cancel, so one press cancels once; down and up both return true
			// so the dialog never closes by itself.
			if (event.action == KeyEvent.ACTION_UP) {
				view?.findViewById<TextView>(R.id.btnCancel)?.performClick()
			}
			return true
		}
		return false
	}

	private fun updateProgress(num: Int) {
		if (this.view?.findViewById<View>(R.id.tvDeleteum) != null) {
			// The bar gets deleteNum over the list size, read back from the text just set; for
			// example, 3 of 12 gives 0.25. The null check skips updates once the view is gone.
			this.view?.findViewById<TextView>(R.id.tvDeleteum)!!.text = deleteNum.toString()
			this.view?.findViewById<AppSpecialDeleteProgressView>(R.id.progressView)!!.setProgressNum((this.view?.findViewById<TextView>(R.id.tvDeleteum)!!.text.toString().toDouble()) / imagePathList.size)
		}
	}

	private fun finishDeleting(progressDialog: ImageCleanDeleteProgressDialog) {
		if (progressDialog.isVisible) {
			L.debug("ImageCleanDeleteProgressDialog","onComplete,isVisible true")
			progressDialog.statusCallBack?.onFinish()
			if (progressDialog.mode == MODE_RECOVER) {
				ToastUtils.show(progressDialog.getString(R.string.Picturecleaning_Recycle_restoresuccess,progressDialog.imagePathList.size))
			} else {
				ToastUtils.show(progressDialog.getString(R.string.Picturecleaning_Recycle_deletesuccess,progressDialog.imagePathList.size))
			}
			progressDialog.statusCallBack?.onFilesProcessed(progressDialog.imagePathList)
			L.debug("ImageCleanDeleteProgressDialog","图片清理，回调Size"+progressDialog.deleteFilesSize)
			progressDialog.statusCallBack?.onSizeReported(progressDialog.deleteFilesSize)
			// Reports only in MODE_TO_TRASH, as updateUseContentData returns early otherwise.
			progressDialog.updateUseContentData(progressDialog.deleteFilesSize,progressDialog.deleteNum)
			progressDialog.dismissAllowingStateLoss()
		}else{
			L.debug("ImageCleanDeleteProgressDialog","onComplete完成,isVisible false")
		}
	}

	interface StatusCallBack {
		fun onFinish()
		fun onSizeReported(filesSize: Long)
		fun onFilesProcessed(images: ArrayList<String>)
		fun onCancel()
	}

	override fun initListener() {
		view?.findViewById<TextView>(R.id.btnCancel)!!.setOnClickListener {
			statusCallBack?.onCancel()
			dismissAllowingStateLoss()
			// The worker therefore either finishes its current file before this line or sees
			// isDisposed and stops, so deleteNum is final afterwards.
			synchronized(this@ImageCleanDeleteProgressDialog) { disposable.dispose() }
			statusCallBack?.apply {
				// For example, a cancel after 4 of 10 files reports the first 4 paths and the sum
				// of their pre-measured sizes.
				onFilesProcessed(ArrayList(imagePathList.subList(0,deleteNum)))
			}
			var filesSize: Long = 0
			if (deleteNum > 0) {
				for (i in 0 until deleteNum) {
					filesSize+=imagePathListSizes[i]
				}
			}
			statusCallBack?.onSizeReported(filesSize)
			updateUseContentData(filesSize,deleteNum)
			if (mode == MODE_RECOVER) {
				ToastUtils.show(getString(R.string.Picturecleaning_Recycle_restoresuccess,deleteNum))
			} else {
				ToastUtils.show(getString(R.string.Picturecleaning_Recycle_deletesuccess,deleteNum))
			}
		}

	}

	override fun initView(rootView: View) {

	}

	fun setData(imagePathList: ArrayList<String>, statusCallBack: StatusCallBack) {
		this.imagePathList = imagePathList
		this.statusCallBack = statusCallBack
	}

	fun updateUseContentData(deleteFilesSize: Long,
							 deleteNum: Int) {
		// Only moves to the recycle directory reach DeleteStatsReporter.
		if (mode != MODE_TO_TRASH) {
			return
		}
		DeleteStatsReporter.reportDelete(deleteFilesSize,deleteNum)
	}

	companion object {
		const val MODE_DELETE = 0
		const val MODE_RECOVER = 1
		const val MODE_TO_TRASH = 2
	}

}
