/*
 * Collects a feedback report (free text, a contact email, the labels of checked topics and up to
 * three picked images) and sends it through DataManager. Picked images flow from a grid tap
 * through TakePhoto into takeSuccess, which keeps chooseFiles and items aligned by index. On
 * submit with images, each file is uploaded on its own. Every success appends a URL to images, and
 * when that count equals chooseFiles.size an event is posted that onUploadEvent receives to build
 * and send the final model. Without images the model is sent at once, and the commit button stays
 * in its loading state until a failure re-enables it.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.cylerix.android.keepsafe.data.net.model.FeedbackModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.ui.setting.AddItem as AddImageItem
import com.cylerix.android.keepsafe.ui.setting.UploadItem as FeedbackItem
import com.cylerix.android.keepsafe.ui.setting.ImageItem
import com.cylerix.android.keepsafe.ui.setting.UploadEvent as ImagesUploadedEvent
import com.cylerix.android.keepsafe.ui.view.recylerview.GridItemDecoration as GridSpacingItemDecoration
import com.cylerix.android.keepsafe.util.EventBusUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import h.app.client.main.util.upload.FileUploader
import h.app.client.main.util.upload.UploadConfig
import com.pelrivik.android.base.utils.DeviceUtils
import app.storage.ImageLoader
import app.storage.NetworkUtil
import com.cylerix.android.keepsafe.util.PhotoPickHelper
import com.pelrivik.android.base.utils.RegexUtils as ValidateUtils
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.TContextWrap
import app.device.DisplayInfo
import java.io.File
import kotlinx.android.synthetic.main.activity_feedback.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as its own TakePhoto result listener and InvokeListener, so picks and permission checks
 * from the photo helper come back to this activity.
 */
class FeedbackActivity : BaseActivity(), InvokeListener, TakePhoto.TakeResultListener {


    /**
     * Pixel gap between grid cells, read in initViews; it feeds both the item decoration and the
     * grid height calculation.
     */
    private var gridSpacing = 0

    /**
     * Created on the first back press that has typed text, then reused for later presses.
     */
    private var backDialog: CommonDialog? = null
    private lateinit var imageAdapter: ImageAdapter
    /**
     * Adapter position of the last tapped grid cell; takeSuccess compares it with chooseFiles.size
     * to decide between replacing an image and appending one.
     */
    private var selectedIndex = 0
    private lateinit var takePhoto: TakePhoto
    /**
     * Serves both as the grid column count and as the image cap: an add cell is appended only
     * while items holds fewer than this many rows.
     */
    private val maxImages = 3
    /**
     * Rows of the grid, handed to ImageAdapter as its data list: one ImageItem per chosen file in
     * the same order, followed by a single AddImageItem while there is room.
     */
    private val items = ArrayList<FeedbackItem>()
    /**
     * Picked files; entry i corresponds to the ImageItem at items[i], and both lists are changed
     * together.
     */
    private var chooseFiles = arrayListOf<File>()
    /**
     * Localized labels of the checked topic boxes, added on check and removed on uncheck.
     */
    private val questions = arrayListOf<String>()
    /**
     * URLs reported by successful uploads; its size is compared with chooseFiles.size to detect
     * that a batch is complete.
     */
    private val images = arrayListOf<String>()


    override fun getLayoutId() = R.layout.activity_feedback

    override fun initData() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Registration lets onUploadEvent receive posts; it is paired with the unregister in
        // onDestroy.
        EventBusUtils.register(this)
        gridSpacing = resources.getDimensionPixelOffset(R.dimen.space_feedback_grid)
        showPermissionDeniedDialog(0, emptyList())
        titleBar.setSubPageTitle(R.string.Sidebar_Feedback)
        imageAdapter = ImageAdapter(this, items)
        rvImage.layoutManager = GridLayoutManager(this, maxImages)
        rvImage.adapter = imageAdapter
        rvImage.addItemDecoration(GridSpacingItemDecoration(gridSpacing, maxImages))
        // Sets the grid height to one column width: screen width minus four gaps and 36dp, divided
        // by three. For example, with a 1080px screen, a 10px gap and 36dp equal to 108px, the
        // height is (1080 - 40 - 108) / 3 = 310px.
        rvImage.layoutParams = LinearLayout.LayoutParams(rvImage.layoutParams.width, (DisplayInfo.getScreenWidth() - gridSpacing * 4 - DisplayInfo.dp2px(36.toFloat())) / maxImages)

        initDataPlaceholder()
        initUploader()
    }

    private fun initDataPlaceholder() {
    }

    override fun initOthers() = initTakePhoto()

    private fun initTakePhoto() {
        // The TakePhotoImpl is bound through TakePhotoInvocationHandler with this activity as the
        // InvokeListener, and the returned object is cast back to TakePhoto.
        takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
        // The grid starts with a single add cell and no files.
        items.add(AddImageItem())
        refreshImageViews()
    }

    override fun bindListeners() {
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The label shows the character count of the raw text, including whitespace;
                // onBackPressed reads this label to decide whether to ask before leaving.
                tvQuestionNum.text = s.toString().length.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        imageAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
        etContent.setOnFocusChangeListener { view, has -> onContentFocusChange(view, has) }
        etEmailInput.setOnFocusChangeListener { view, has -> onEmailFocusChange(view, has) }
        btnCommit.setOnClickListener { onSubmitClick(it) }
        cbBoost.setOnCheckedChangeListener { buttonView, isChecked -> onPhoneBoostChecked(buttonView, isChecked) }
        cbClean.setOnCheckedChangeListener { buttonView, isChecked -> onJunkFilesChecked(buttonView, isChecked) }
        cbWhatsApp.setOnCheckedChangeListener { buttonView, isChecked -> onAppCleaningChecked(buttonView, isChecked) }
        cbSettle.setOnCheckedChangeListener { buttonView, isChecked -> onArrangementChecked(buttonView, isChecked) }
        cbOthers.setOnCheckedChangeListener { buttonView, isChecked -> onOthersChecked(buttonView, isChecked) }
    }

    /**
     * Each topic handler follows this pattern. remove deletes only the first equal label, so the
     * list holds a label once as long as check and uncheck events alternate.
     */
    private fun onOthersChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        val questionStr = getString(R.string.CleanRecords_Content_Others)
        if (isChecked) {
            questions.add(questionStr)
        } else {
            questions.remove(questionStr)
        }
    }

    private fun onArrangementChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        val questionStr = getString(R.string.Arrangement)
        if (isChecked) {
            questions.add(questionStr)
        } else {
            questions.remove(questionStr)
        }
    }

    private fun onAppCleaningChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        val questionStr = getString(R.string.AppCleaning)
        if (isChecked) {
            questions.add(questionStr)
        } else {
            questions.remove(questionStr)
        }
    }

    private fun onJunkFilesChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        val questionStr = getString(R.string.Sidebar_Feedback_JunkFiles)
        if (isChecked) {
            questions.add(questionStr)
        } else {
            questions.remove(questionStr)
        }
    }

    private fun onPhoneBoostChecked(buttonView: CompoundButton?, isChecked: Boolean) {
        val questionStr = getString(R.string.Sidebar_Feedback_PhoneBoost)
        if (isChecked) {
            questions.add(questionStr)
        } else {
            questions.remove(questionStr)
        }
    }

    /**
     * Records an analytics event before validation, so every tap is counted even when the email
     * check stops the submit.
     */
    private fun onSubmitClick(it: View?) {
        trackEvent("More_Feedback_Submit")

        submitFeedback()
    }

    private fun onContentFocusChange(view: View, hasFocus: Boolean) {
        // Copies focus into the selected state so that a state-based background can reflect it.
        view.isSelected = hasFocus
    }

    private fun onEmailFocusChange(view: View, hasFocus: Boolean) {
        view.isSelected = hasFocus
    }

    /**
     * The position is stored before the permission check. Without permission the method only asks
     * for it and returns, so the user has to tap the cell again after granting.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        selectedIndex = position
        if (!hasStoragePermission()) {
            requestPermission()
            return
        }
        PhotoPickHelper.getInstance().selectPhoto(takePhoto, 0)
    }

    private fun hasStoragePermission() = PermissionsHelper.hasPermissions(this, arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE))

    /**
     * Clearing images first keeps URLs from an earlier, failed attempt from counting toward this
     * batch.
     */
    private fun submitFeedback() {
        images.clear()
        val content =
            etContent.text.toString().trim()
        val email =
            etEmailInput.text.toString().trim()

        // An empty email and a malformed email show different messages; the content text itself is
        // not checked and may be empty.
        if (TextUtils.isEmpty(email)) {
            tvEmailErrorTip.visibility = View.VISIBLE
            tvEmailErrorTip.text = getString(R.string.Sidebar_Feedback_UserEmailNone)
            return
        } else if (!ValidateUtils.isEmail(email)) {
            tvEmailErrorTip.visibility = View.VISIBLE
            tvEmailErrorTip.text = getString(R.string.Sidebar_Feedback_UserEmailWrong)
            return
        }
        // INVISIBLE rather than GONE keeps the tip's space in the layout.
        tvEmailErrorTip.visibility = View.INVISIBLE

        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.network_error)
            return
        }

        // The button stops being clickable, so a second tap cannot start another send until
        // setCommitEnabled runs.
        setCommitLoading()
        val model = FeedbackModel().apply {
            this.content = content
            this.cpuModel = DeviceUtils.getCpuModel()
            this.screen = DeviceUtils.getScreen()
            this.dpi = DeviceUtils.getDpi()
            this.ram = DeviceUtils.getRam()
            this.questions = this@FeedbackActivity.questions
            this.contact_info = email
        }
        // When files exist, this model is not sent; onUploadEvent builds a new one that also
        // carries the uploaded URLs.
        if (chooseFiles.size > 0) {
            // The feedback itself is sent once every image has been uploaded
            for (i in 0..chooseFiles.size - 1) {
                // Each file gets its own upload call, in chooseFiles order.
                val file = chooseFiles[i]
                uploadImage(file.absolutePath, model)
            }
        } else {
            uploadFeedback(model)
        }
    }

    private fun uploadImage(file: String, model: FeedbackModel) {
        FileUploader.getInstance().upload("YOUR_UPLOAD_KEY", file, object : FileUploader.UploadCallback {
            override fun onSuccess(uploadId: String, showUrl: String) {
                FileUploader.getInstance().setUploadId(null)
                images.add(showUrl)
                // Completion is detected only by count. With three files, the third success makes
                // images.size 3, which equals chooseFiles.size, so the event is posted once for
                // the batch.
                if (images.size == chooseFiles.size) {
                    val feedbackEntity = ImagesUploadedEvent()
                    EventBusUtils.post(feedbackEntity)
                }
            }

            override fun onStart(uploadId: String) {
            }

            override fun onProgress(uploadId: String, current: Long, total: Long) {
            }

            // A failed file adds no URL, so images cannot reach chooseFiles.size for this batch
            // and no feedback is sent. A new submit clears images and uploads every file again.
            override fun onFailure(uploadId: String, error: String) {
                setCommitEnabled()
                L.d(uploadId, error)
                ToastUtils.showToast(error)
                FileUploader.getInstance().setUploadId(null)
            }
        })
    }

    private fun uploadFeedback(model: FeedbackModel) {
        try {
            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // where the handlers touch views; bindLifecycle ties the stream to this activity.
            DataManager.getInstance()
                .sendFeedback(model)
                .compose(bindLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ onFeedbackSuccess(it) }, { onFeedbackError(it) })
        } catch (e: Throwable) {
            // errors are ignored here
        }
    }

    /**
     * Runs on the main thread because it reads the text fields. It rereads them at this moment, so
     * edits made during the uploads are included.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadEvent(event: ImagesUploadedEvent) {
        val content =
            etContent.text.toString().trim()
        val email =
            etEmailInput.text.toString().trim()

        val feedbackModel = FeedbackModel()
        feedbackModel.apply {
            this.content = content
            this.cpuModel = DeviceUtils.getCpuModel()
            this.screen = DeviceUtils.getScreen()
            this.dpi = DeviceUtils.getDpi()
            this.ram = DeviceUtils.getRam()
            this.questions = this@FeedbackActivity.questions
            this.contact_info = email
            this.images = this@FeedbackActivity.images
        }
        uploadFeedback(feedbackModel)
    }

    /**
     * finish is delayed by one second so that the success toast is seen before the screen closes.
     */
    private fun onFeedbackSuccess(o: ResponseModel<*>) {
        ToastUtils.showSuccessToast(this)
        Handler().postDelayed({ finish() }, 1000)
        L.d("反馈成功")
    }

    /**
     * Re-enabling the button is the only way out of the loading state after a failed send.
     */
    private fun onFeedbackError(e: Throwable) {
        e.printStackTrace()
        L.d(className, "反馈失败")
        setCommitEnabled()
        ToastUtils.showErrorToast(this)
    }

    /**
     * Asks for the same two storage permissions that hasStoragePermission checks.
     */
    fun requestPermission() {
        L.d("请求权限权限")
        PermissionsHelper.requestPermissions(this, this,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    /**
     * Uses the compressed path, and an empty path leaves both lists untouched. If the tapped index
     * holds a file, that file and its row are replaced in place. Otherwise the tap was on the add
     * cell at index chooseFiles.size, which is removed, and the new image is appended.
     */
    override fun takeSuccess(result: TResult?) {
        val filePath = result!!.image.compressPath
        if (!TextUtils.isEmpty(filePath)) {
            val file = File(filePath)
            if (chooseFiles.size > selectedIndex) {
                chooseFiles.removeAt(selectedIndex)
                chooseFiles.add(selectedIndex, file)
                items.removeAt(selectedIndex)
                items.add(selectedIndex, ImageItem(filePath))
            } else {
                chooseFiles.add(file)
                items.removeAt(selectedIndex)
                items.add(ImageItem(filePath))
            }
            // For example, after a second pick, items is [img, img] and chooseFiles has two files;
            // two is below three, so the add cell returns. After a third pick no add cell is
            // added. A replacement leaves the add cell present, so the sizes differ and no second
            // add cell appears.
            if (items.size == chooseFiles.size && items.size < maxImages) {
                items.add(AddImageItem())
            }
            refreshImageViews()
        }
    }

    /**
     * Redraws the whole grid and updates the photo counter from chooseFiles, so it must run after
     * both lists change.
     */
    private fun refreshImageViews() {
        imageAdapter.notifyDataSetChanged()
        tvPhotoNum.text = chooseFiles.size.toString()
    }

    override fun takeFail(result: TResult?, msg: String?) {
    }

    override fun takeCancel() {
    }

    /**
     * A counter other than "0" means text was typed, so the dialog asks first; confirming it
     * finishes the activity.
     */
    override fun onBackPressed() {
        if (tvQuestionNum.text != "0") {
            if (backDialog == null) {
                backDialog = CommonDialog()
                backDialog?.setContent(R.string.Sidebar_Feedback_BackContent)?.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
                    override fun onCancel(which: Int?) {

                    }

                    override fun onConfirm(which: Int?) {
                        finish()
                    }
                })
            }
            // Keeps the fragment dialog from being shown while the activity is already finishing.
            if (!isFinishing) {
                backDialog?.show(supportFragmentManager, className)
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Forwards every result to TakePhoto so that picks reach takeSuccess; an exception there is
     * printed and the superclass still receives the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            takePhoto.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns the permission type that PermissionManager reports for the invoked TakePhoto method.
     */
    override fun invoke(permission: InvokeParam?): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(TContextWrap.of(this), permission!!.method)
        val waitType = PermissionManager.TPermissionType.WAIT
        return type
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * Counterpart of setCommitLoading: it restores the normal background, label and color and
     * makes the button clickable again.
     */
    private fun setCommitEnabled() {
        btnCommit.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_button_clean))
        btnCommit.text = getString(R.string.Sidebar_Feedback_Submit)
        btnCommit.setTextColor(ContextCompat.getColor(this, R.color.white))
        btnCommit.isClickable = true
    }

    private fun setCommitLoading() {
        btnCommit.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_button_loading))
        btnCommit.text = getString(R.string.commit_loading)
        btnCommit.setTextColor(ContextCompat.getColor(this, R.color.t2))
        btnCommit.isClickable = false
    }

    /**
     * The FileUploader singleton is set up here, during initViews and before any upload, and is
     * given the filter below for request parameters.
     */
    private fun initUploader() {
        FileUploader.getInstance().init(this, "https://upload-api.example")
        FileUploader.setParamsFilter(UploadFilter())
    }

    /**
     * Declared inner so that delete clicks can change chooseFiles and call refreshImageViews. Type
     * 0 rows use the add layout and type 1 rows use the image layout.
     */
    inner class ImageAdapter(private val context: Context, data: List<FeedbackItem>) :
        BaseMultiItemQuickAdapter<FeedbackItem, BaseViewHolder>(data) {
        init {
            addItemType(0, R.layout.item_feedback_image_add)
            addItemType(1, R.layout.item_feedback_image)
        }

        /**
         * Only image rows need binding; they load the file into ivImage and wire the delete
         * button.
         */
        override fun convert(helper: BaseViewHolder?, item: FeedbackItem?) {
            when (item!!.itemType) {
                1 -> {
                    val feedbackImage = item as ImageItem
                    ImageLoader.load(context, feedbackImage.filePath, helper!!.getView(R.id.ivImage))
                    helper.setOnClickListener(R.id.ivDel){view -> onDeleteClick(helper, view)}
                }
            }
        }



        /**
         * Removes the row, and if the row was an image also removes its file. For example,
         * deleting one of three images leaves two files, so an add cell is appended. With fewer
         * images an add cell is already present and nothing is added.
         */
        private fun onDeleteClick(helper: BaseViewHolder, view: View?) {
            data?.removeAt(helper.adapterPosition)
            if (helper.adapterPosition < chooseFiles.size) {
                chooseFiles.removeAt(helper.adapterPosition)
            }
            // A slot became free again, so the "add" placeholder comes back
            if (chooseFiles.size == 2) {
                data?.add(AddImageItem())
            }
            refreshImageViews()
        }
    }

    companion object
}
/**
 * Tells FileUploader which parameter keys to leave out: "apply_token", "file_key" and "name".
 */
class UploadFilter : UploadConfig.KeyFilter {
    override fun isExcluded(key: String): Boolean {
        return "apply_token" == key || "file_key" == key || "name" == key
    }

    /**
     * Returns null, so this filter contributes no extra parameters.
     */
    override fun getExtraParams(): MutableMap<String, String>? {
        return null
    }

}
