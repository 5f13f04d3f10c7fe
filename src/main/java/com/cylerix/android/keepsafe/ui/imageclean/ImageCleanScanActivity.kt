/*
 * Shows a picture cleanup scanning screen while seven scans run on io threads: screenshots, big
 * files, similar images, dim files, thumbnails, repeated files, and a MediaStore gallery grouped
 * by folder. bindReportData starts a progress counter on a Timer and zips the seven observables.
 * Once every scan has emitted, combineScanResults waits out the minimum display time, stores all
 * lists in one ScanResult in ScanCache, computes a total size and opens ImageCleanMainActivity
 * unless back was pressed. The scan-line animator is only assigned once the first layout pass runs
 * the listener from setupProgressAnimator, and the timer and animator are cancelled when the
 * activity finishes.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.ViewTreeObserver
import app.ads.interstitial.AnalyticsHelper
import app.ads.interstitial.FileSizeCalculator
import app.base.AppContextHolder
import app.scan.SimilarImageScanner
import app.scan.data.ScanCache
import app.scan.data.ScanItem
import app.scan.data.ScanResult
import app.storage.FileSizeFormatter
import app.storage.FileUtil
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function7
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_imageclean_scan.*
import java.io.File
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class ImageCleanScanActivity : BaseActivity() {
    /**
     * Drives the 0 to 99 progress text; created in bindReportData and cancelled in onStop when
     * finishing and again in onDestroy.
     */
    private var timer: Timer? = null
    /**
     * Count of timer ticks; only values up to 99 are shown, and 100 is written once the scan
     * results are combined.
     */
    private var progress = 0
    private lateinit var animator: ObjectAnimator
    @Volatile
    private var minTimeElapsed = false
    /**
     * Read by combineScanResults to skip opening the results screen.
     */
    private var backPressed = false
    /**
     * 3000 ms minimum time on the scan screen; also divided by 99 to get the progress tick period.
     */
    private val scanDuration = TimeUnit.SECONDS.toMillis(3)
    /**
     * One sweep of the scan line; with REVERSE, a down-and-up cycle lasts 2000 ms.
     */
    private val animDuration = TimeUnit.SECONDS.toMillis(1)

    override fun getLayoutId(): Int {
        return R.layout.activity_imageclean_scan
    }

    override fun bindReportData() {
        trackEvent("PictureCleanup_Scanning_Show")
        AnalyticsHelper.reportScanStart()
        FileSizeCalculator.getInstance().clearCache()
        // Sets the minimum time the scanning screen stays up. The results are combined on an io
        // thread, which waits for this flag, so it is set on another thread.
        Schedulers.io().scheduleDirect({ minTimeElapsed = true }, scanDuration, TimeUnit.MILLISECONDS)

        // Must be created before startProgressTimer, which schedules nothing on a null timer
        // because of timer?.schedule.
        timer = Timer()
        startProgressTimer()

        // zip waits for one item from each of the seven sources, so the combiner runs once, after
        // the slowest scan, on an io thread where it may block; an error from any source goes to
        // ScanResultObserver.onError and no results screen opens.
        Observable.zip(getScreenshotObservable().observeOn(Schedulers.io()),
          getBigFilesObservable().observeOn(Schedulers.io()),
          getSimilarFilesObservable().observeOn(Schedulers.io()),
          getDimFilesObservable().observeOn(Schedulers.io()),
          getThumbFilesObservable().observeOn(Schedulers.io()),
          getRepeatFilesObservable().observeOn(Schedulers.io()),
          getGalleryObservable().observeOn(Schedulers.io()),
          Function7<ArrayList<File>, ArrayList<File>, HashMap<String, ArrayList<String>>, ArrayList<File>,
                  ArrayList<File>, HashMap<String, ArrayList<String>>, ArrayList<ScanItem>, String> {
                  // The combiner's String result only reaches ScanResultObserver, which ignores
                  // it.
                  screenshotFiles, bigFiles, similarFiles, dimFiles, thumbFiles, repeatFiles, mygallery ->
                combineScanResults(screenshotFiles, bigFiles, similarFiles, dimFiles, thumbFiles, repeatFiles, mygallery)
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(ScanResultObserver())
    }

    /**
     * Each get*Observable method wraps one blocking call in Observable.create, subscribes on io,
     * emits once and completes; bindReportData moves the emission back to io after this
     * main-thread hop.
     */
    fun getScreenshotObservable(): Observable<ArrayList<File>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<File>> { emitter ->
            val screenshotFiles = FileSizeCalculator.getInstance().screenshotFiles as ArrayList<File>
            emitter.onNext(screenshotFiles)
            emitter.onComplete()
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
    }

    fun getBigFilesObservable(): Observable<ArrayList<File>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<File>> { emitter ->
            val bigFiles = FileSizeCalculator.getInstance().bigFiles as ArrayList<File>
            emitter.onNext(bigFiles)
            emitter.onComplete()
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
    }

    fun getSimilarFilesObservable(): Observable<HashMap<String, ArrayList<String>>> {
        return Observable.create(ObservableOnSubscribe<HashMap<String, ArrayList<String>>> { emitter ->
            val similarMap = SimilarImageScanner.findSimilarImages()
            emitter.onNext(similarMap)
            emitter.onComplete()
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
    }

    fun getDimFilesObservable(): Observable<ArrayList<File>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<File>> { emitter ->
            val dimFiles =
                FileSizeCalculator.getInstance().getDimFiles(AppContextHolder.getInstance().getContext()) as ArrayList<File>
            emitter.onNext(dimFiles)
            emitter.onComplete()
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
    }

    fun getThumbFilesObservable(): Observable<ArrayList<File>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<File>> { emitter ->
            val thumbFiles = FileSizeCalculator.getInstance().thumbFiles as ArrayList<File>
            emitter.onNext(thumbFiles)
            emitter.onComplete()
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
    }

    fun getRepeatFilesObservable(): Observable<HashMap<String, ArrayList<String>>> {
        return Observable.create(ObservableOnSubscribe<HashMap<String, ArrayList<String>>> { emitter ->
            val repeatFiles = FileSizeCalculator.getInstance().getRepeatFiles() as HashMap<String, ArrayList<String>>
            emitter.onNext(repeatFiles)
            emitter.onComplete()
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
    }

    /**
     * Groups JPEG and PNG images from MediaStore into one ScanItem per parent folder name,
     * visiting rows in ascending DATE_MODIFIED order.
     */
    fun getGalleryObservable(): Observable<ArrayList<ScanItem>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<ScanItem>> { emitter ->
            val list = ArrayList<ScanItem>()
            val dirPathList = ArrayList<String>()
            val selection = "mime_type=? or mime_type=?"
            val selectionArgs = arrayOf("image/jpeg", "image/png")
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // A null resolver or cursor skips the loop, and an empty list is still emitted.
            this.contentResolver?.query(uri, null, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED)
              ?.use { cursor ->
                  while (cursor.moveToNext()) {
                      val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                      val absolutePath = cursor.getString(index)
                      val file = File(absolutePath)
                      // File.length() is 0 both for empty files and for paths that no longer
                      // exist, so both are dropped.
                      if (file.length() == 0L) continue
                      val dir = file.parentFile
                      // Grouping uses the folder name only, so a/Camera/x.jpg and b/Camera/y.jpg
                      // land in the same ScanItem.
                      if (dirPathList.contains(dir.name)) {
                          for (e in list) {
                              if (dir.name == e.packageName) {
                                  e.dataFiles.add(file)
                                  break
                              }
                          }
                          continue
                      }

                      val item = ScanItem()
                      item.packageName = dir.name
                      item.dataFiles.add(file)
                      list.add(item)
                      dirPathList.add(dir.name)
                  }

                  // Set Cover/Size for each gallery
                  for (item in list) {
                      // Sorting runs first so the cover in appName and the iconPath string both
                      // follow the newest-first order.
                      sortAndSetCover(item)
                      val paths = FileSizeCalculator.getInstance().getFilePaths(item.dataFiles)
                      item.iconPath = FileUtil.toPathString(paths)
                  }
              }
            emitter.onNext(list)
            emitter.onComplete()
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
    }

    fun setupProgressAnimator() {
        // Set up an OnGlobalLayoutListener to know when it's safe to measure the view
        val vto = ivHolder.viewTreeObserver
        vto.addOnGlobalLayoutListener(
          object : ViewTreeObserver.OnGlobalLayoutListener {
              override fun onGlobalLayout() {
                  // Slides ivScan from 0 to ivHolder's measured height and back, repeating until
                  // cancelled in combineScanResults or onStop.
                  animator = ObjectAnimator.ofFloat(ivScan, "translationY", 0f, ivHolder.height.toFloat())
                  animator.duration = animDuration
                  animator.repeatMode = ValueAnimator.REVERSE
                  animator.repeatCount = ValueAnimator.INFINITE
                  animator.start()

                  // Remove the listener, important!!
                  val holder = ivHolder ?: return
                  val ox = holder.viewTreeObserver
                  ox?.removeOnGlobalLayoutListener(this)
              }
          }
        )
    }

    /**
     * Ticks every scanDuration / 99 ms, which is 3000 / 99 = 30 ms in Long division, starting at
     * once, so the counter reaches 99 at about 2970 ms, close to the 3 s minimum; the counter
     * keeps rising after 99 but the text stops changing.
     */
    fun startProgressTimer() {
        timer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    ++progress
                    if (progress <= 99) {
                        tvProgress.text = progress.toString()
                    }
                }
            }
        }, 0, scanDuration / 99)
    }

    /**
     * The flag only stops the results screen from opening; the scans keep running and their result
     * is still saved to ScanCache.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        backPressed = true
    }

    /**
     * Tears down only when the activity is finishing; the catch also absorbs the case where the
     * lateinit animator was never assigned.
     */
    override fun onStop() {
        super.onStop()
        if (this.isFinishing) {
            try {
                timer?.cancel()
                timer?.purge()
                animator.removeAllListeners()
                animator.cancel()
            } catch (ignore: Throwable) {
            }
        }
    }

    /**
     * Cancels the timer again in case onStop ran while the activity was not finishing;
     * Timer.cancel may be called more than once.
     */
    override fun onDestroy() {
        timer?.cancel()
        timer?.purge()
        super.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Clears the first-time flag for picture cleanup as soon as this screen is set up.
        KeyValueStore.getInstance().putBooleanMmkv("is_first_to_image_clean", false)
        this.initTitleBar()
        titleBar?.setSubPageTitle(R.string.Home_PictureCleanup)
        setupProgressAnimator()
    }

    override fun initViews() {}

    override fun initListeners() {}

    private fun combineScanResults(
        screenshotFiles: ArrayList<File>,
        bigFiles: ArrayList<File>,
        similarFiles: HashMap<String, ArrayList<String>>,
        dimFiles: ArrayList<File>,
        thumbFiles: ArrayList<File>,
        repeatFiles: HashMap<String, ArrayList<String>>,
        mygallery: ArrayList<ScanItem>
    ): String {
        // Spins until the delayed task scheduled in bindReportData sets minTimeElapsed, so the
        // results screen never opens before scanDuration has passed.
        while (!minTimeElapsed) {
            // Block until scanDuration time elapsed
        }
        // Written even though the tick loop stops displaying at 99.
        runOnUiThread {
            tvProgress.text = "100"
        }

        // The seven scan lists are stored under these ScanResult fields. computeTotalSize reads
        // them back through the matching getters.
        val scanResult = ScanResult().apply {
            junkFiles = screenshotFiles
            apkFiles = bigFiles
            dirPaths = similarFiles
            dirFileNames = repeatFiles
            appInfos = mygallery
            residualFiles = dimFiles
            cacheDirs = thumbFiles
        }
        // Computed before the result is shared, so the size extra and the stored summary string
        // exist before the next screen opens.
        val cacheSize = computeTotalSize(scanResult)
        ScanCache.setScanResult(scanResult)
        // When back was pressed, the results are still cached but no screen is started and finish
        // is not called again.
        if (!backPressed) {
            runOnUiThread {
                // Posted to the UI thread because an ObjectAnimator may only be driven from a
                // Looper thread; it runs asynchronously, possibly after startActivity.
                animator.cancel()
            }
            val intent = Intent(this@ImageCleanScanActivity, ImageCleanMainActivity::class.java)
            intent.putExtra("intent_param_total_size_cache", cacheSize)
            startActivity(intent)
            finish()
        }
        return ""
    }

    /**
     * Adds the sizes of six of the seven lists, leaving out the gallery items in appInfos. The
     * formatted amount is stored as text, so 12.34 becomes "12.3" followed by the unit; the key is
     * removed when the amount is 0.0.
     */
    fun computeTotalSize(result: ScanResult): Long {
        val instance = FileSizeCalculator.getInstance()
        var cacheSize = 0L
        cacheSize += instance.getFilesSize(result.residualFiles)
         cacheSize += instance.getFilesSize(result.apkFiles)
         cacheSize += sumCacheSize(result.dirFileNames)
         cacheSize += instance.getFilesSize(result.junkFiles)
         cacheSize += sumCacheSize(result.dirPaths)
         cacheSize += instance.getFilesSize(result.cacheDirs)
        val cacheSizeJunkOld = FileSizeFormatter.format(cacheSize)
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
        val cacheSizeJunkNew = String.format(Locale.ENGLISH, "%.1f", cacheSizeJunkOld.amount)
        if (cacheSizeJunkOld.amount == 0.0) {
            KeyValueStore.getInstance().removeKey("image_clean_decri_mainactivity")
        } else {
            KeyValueStore.getInstance().putString("image_clean_decri_mainactivity", cacheSizeJunkNew + cacheSizeJunkOld.unit)
        }
        return cacheSize
    }

    /**
     * Sums every path in every group of the map, so a path listed in two groups is counted twice.
     */
    fun sumCacheSize(dir: HashMap<String, ArrayList<String>>): Long {
        var sum = 0L
        for (entry in dir) {
            for (path in entry.value) {
                sum += FileSizeCalculator.getInstance().getFileSize(path)
            }
        }
        return sum
    }

    /**
     * Sorts newest first by lastModified; for example, times 100, 300, 200 become 300, 200, 100.
     */
    fun sortAndSetCover(group: ScanItem) {
        if (group.dataFiles.isEmpty()) return
        group.dataFiles.sortWith(Comparator<File> { a, b ->
            var result: Int
            // Comparing the sign of the Long difference avoids narrowing it to an Int for the
            // comparator.
            val subtraction = a.lastModified() - b.lastModified()
            result = when {
                subtraction.compareTo(0) == 0 -> 0
                subtraction.compareTo(0) > 0 -> -1
                else -> 1
            }
            result
        })
        // Use the topmost image as cover
        group.appName = group.dataFiles[0].absolutePath
    }
}
