/*
 * Shows one image full screen, lets the user act on it, and reports the action back to the caller
 * through the activity result. The intent's mode picks the buttons: mode 0 offers cleanup, which
 * copies the image into the trash folder and then deletes it, and mode 1 offers restore and
 * permanent delete for a file with a trash-style name. Each action that succeeds sets resultPath
 * and operationType and then calls finish, which returns them to the caller. Delete and cleanup
 * ask for confirmation in a dialog unless a stored flag says to skip it.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.ads.interstitial.FileSizeCalculator
import com.cylerix.android.keepsafe.util.ToastUtils
import com.pelrivik.android.base.utils.TimeUtil
import app.storage.FileUtil
import app.storage.ImageLoader
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.ImageCleanDeleteTipDialog
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.activity_view_image.*
import app.storage.StorageHelper
import java.io.File

class ViewImageActivity : BaseActivity() {


    private var imagePath: String = ""
    /**
     * Stays empty until an action succeeds, and finish uses that to decide whether to set a result
     * at all.
     */
    private var resultPath: String = ""
    private var mode: Int = 0
    /**
     * Written as the prefix of the trash file name, before the colon.
     */
    private var fileMode: Int = 0
    /**
     * Set to 0 after a move to trash, 1 after a delete and 2 after a restore.
     */
    var operationType: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_view_image
    }

    override fun initListeners() {
    }

    override fun initView(bundle: Bundle?) {
        initToolbar()

        imagePath = intent.getStringExtra("intent_path_image_path") ?: ""

        mode = intent.getIntExtra("intent_param_mode", 0)
        fileMode = intent.getIntExtra("intent_param_filemode", 0)

        // Any other mode leaves both buttons as the layout defines them, with no click listeners.
        if (mode == 0) {
            btnRecover.visibility = View.GONE
            btnDelete.text = getString(R.string.CleanUp)
            btnDelete.setOnClickListener { onMoveToTrashClick(it) }
        } else if (mode == 1) {
            btnRecover.visibility = View.VISIBLE
            btnDelete.text = getString(R.string.WhatsAppCleaning_Time_Delete)
            btnRecover.setOnClickListener { onRestoreClick(it) }
            btnDelete.setOnClickListener { onDeleteClick(it) }
        }

        // For a missing file, lastModified returns 0.
        titleBar.setSubPageTitle(TimeUtil.formatDate(File(imagePath).lastModified()))

    }

    override fun loadData() {
        ImageLoader.display(imagePath, ivPic)
    }

    override fun releaseResources() {

    }

    /**
     * With no successful action, setResult is never called, so the caller gets the default
     * canceled result.
     */
    override fun finish() {
        if (!TextUtils.isEmpty(resultPath)) {
            val intent = Intent()
            intent.putExtra("INTENT_RESULT_IMAGE_PATH", resultPath)
            intent.putExtra("OPERATION_TYPE", operationType)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    private fun onDeleteClick(view: View) {
        // The flag defaults to false, so the dialog is shown until the flag is stored as true.
        // Deleting here removes the file outright and keeps no trash copy.
        if (KeyValueStore.getInstance().getBoolean(DO_NOT_DISTURB, false)) {
            FileUtil.deleteFile(imagePath)
            ToastUtils.showToast(getString(R.string.Picturecleaning_Recycle_deletesuccess, 1))
            resultPath = imagePath
            operationType = 1
            this.finish()
        } else {
            val unlockDialog = ImageCleanDeleteTipDialog(0)
            unlockDialog.confirmFunc = {
                FileUtil.deleteFile(imagePath)
                ToastUtils.showToast(getString(R.string.Picturecleaning_Recycle_deletesuccess, 1))
                resultPath = imagePath
                operationType = 1
                this.finish()
            }
            // Keeps the dialog from being shown on an activity that is already finishing.
            if (!this.isFinishing) {
                unlockDialog.show(supportFragmentManager)
            }
        }
    }

    private fun onMoveToTrashClick(view: View) {
        if (KeyValueStore.getInstance().getBoolean(DO_NOT_DISTURB_MOVE, false)) {
            // The copy must succeed before the original is deleted. If the copy returns false or
            // throws, the method returns without changing any state, so the image is kept and the
            // activity stays open.
            try {
                // Trash copy is named "<fileMode>:<encoded original path>"
                if (!FileUtil.copyFile(File(imagePath), File(StorageHelper.location.getTrashPath() + File.separator + fileMode + ":" + FileSizeCalculator.encode(File(imagePath).absolutePath)))) return
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            FileUtil.deleteFile(imagePath)
            ToastUtils.showToast(getString(R.string.Picturecleaning_Recycle_deletesuccess, 1))
            resultPath = imagePath
            operationType = 0
            this.finish()
        } else {
            val unlockDialog = ImageCleanDeleteTipDialog(1)
            // The label lets return@confirm leave only this callback.
            unlockDialog.confirmFunc = confirm@{
                try {
                    if (!FileUtil.copyFile(File(imagePath), File(StorageHelper.location.getTrashPath() + File.separator + fileMode + ":" + FileSizeCalculator.encode(File(imagePath).absolutePath)))) return@confirm
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@confirm
                }

                FileUtil.deleteFile(imagePath)
                ToastUtils.showToast(getString(R.string.Picturecleaning_Recycle_deletesuccess, 1))

                resultPath = imagePath
                operationType = 0
                this.finish()
            }
            if (!this.isFinishing) {
                unlockDialog.show(supportFragmentManager)
            }
        }
    }

    private fun onRestoreClick(view: View) {
        val fileName = File(imagePath).name

        // Expects a name such as "3:abc". Splitting on ":" gives ["3", "abc"], and index 1 is the
        // encoded original path.
        val encodeFile = fileName.split(":")[1]

        // Reverses the encode applied when the file was moved to trash, giving back the original
        // absolute path.
        val path = FileSizeCalculator.decode(encodeFile)

        try {
            if (!FileUtil.copyFile(File(imagePath), File(path))) return
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        FileUtil.deleteFile(imagePath)

        resultPath = imagePath
        operationType = 2
        this.finish()
        // The toast still shows, because finish does not destroy the activity at once.
        ToastUtils.showToast(getString(R.string.Picturecleaning_Recycle_restoresuccess, 1))
    }


    companion object {
        /**
         * Keys of the boolean preferences that skip the confirmation dialogs for delete and for
         * move to trash.
         */
        const val DO_NOT_DISTURB = "image_clean_donot_disturb"
        const val DO_NOT_DISTURB_MOVE = "image_move_to_trash_donot_disturb"
    }
}
