/*
 * Asks the user to restart the app after a language change. Confirm stores the language chosen by
 * mode, records it as an analytics property, calls finishAllActivities, starts the launch activity
 * again and kills the current process. Cancel and a tap on vgWrapper only call cancelFunc, so the
 * caller decides whether to dismiss. Both mode and cancelFunc must be set before the dialog is
 * shown, since cancelFunc is lateinit.
 */
package app.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import app.base.AppContextHolder
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.util.LocalManageUtil
import app.ads.interstitial.UserLevelManager

class RestartAppDialog : BaseDialog() {

    /**
     * Passed to LocalManageUtil.setLanguage when restart is confirmed, so set it before showing.
     */
    var mode = 0

    /**
     * Called on cancel or on a wrapper tap; calling it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cancelFunc: () -> Unit

    override fun getLayoutId(): Int {
        return R.layout.dialog_restart
    }

    override fun bindViews(view: View) {
    }

    override fun bindListeners() {
        getView()?.findViewById<TextView>(R.id.btnRestartCancel)!!.setOnClickListener { v ->
            onCancelClick(
                v
            )
        }
        getView()?.findViewById<TextView>(R.id.btnRestartConfirm)!!.setOnClickListener { v ->
            onRestartClick(
                v
            )
        }

        getView()?.findViewById<RelativeLayout>(R.id.vgWrapper)!!.setOnClickListener { v ->
            onWrapperClick(
                v
            )
        }
    }

    override fun onDismissed() {
    }

    /**
     * Reads the stored language code back from the app context and sets it as the setting_lang
     * analytics property.
     */
    fun updateLanguage() {
        val language = LocalManageUtil.getLanguageCode(AppContextHolder.getInstance().getContext())
        L.b("RestartAppCommand updateLanguage = $language")
        EventTracker.setProperty("setting_lang", language)
    }

    /**
     * Order matters: events are flushed before the process dies, and the language is stored before
     * updateLanguage reads it back for the analytics property.
     */
    private fun onRestartClick(view: View?) {
        onClickEvent("Sidebar_Language_DialogButtonRestart_Click")
        EventTracker.flush()
        LocalManageUtil.setLanguage(context, mode)
        updateLanguage()
        AppContextHolder.getInstance().finishAllActivities()
        restartApp(AppContextHolder.getInstance().getContext())
        UserLevelManager.reset()
    }

    private fun onCancelClick(view: View?) {
        cancelFunc()
    }

    private fun onWrapperClick(view: View?) {
        cancelFunc()
    }


    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    //重启app
    fun restartApp(context: Context?) {
        // If the context, package manager or launch intent is missing, nothing is started, but the
        // process is still killed.
        if (context != null) {
            //透过context管理器取得packagemanager对象
            val packageManager = context.packageManager
            //如果packagemanager对象成功被取得
            if (packageManager != null) {
                //透过包名取得启动这个App所预设的intent(也就是你在manifest设定的启动appLauncher Activity Intent)
                val launchIntent = packageManager.getLaunchIntentForPackage(context.packageName)
                //如果上述的intent动作有成功取得
                if (launchIntent != null) {
                    //设定intent flag属性
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    //透过intent启动该app的launch Activity
                    startActivity(launchIntent)
                }
            }
        }

        Process.killProcess(Process.myPid())
    }
}
