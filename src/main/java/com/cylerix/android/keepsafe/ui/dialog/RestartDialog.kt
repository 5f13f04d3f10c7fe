/*
 * Asks the user to restart the app after a language change. Cancel and taps on the outer wrapper
 * run the caller's cancelFunc. Confirm saves selectLanguage, reports the new language code as a
 * user property, finishes all activities, relaunches the app's launcher activity and kills the
 * current process.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.util.AppExitUtils
import com.cylerix.android.keepsafe.util.LocalManageUtil
import app.base.AppContextHolder
import com.pelrivik.android.base.utils.L

class RestartDialog : BaseDialog() {
    /**
     * Must be assigned before the dialog is shown. The cancel button and wrapper clicks call it
     * without a check, and reading an unset lateinit throws.
     */
    lateinit var cancelFunc: () -> Unit
    var selectLanguage: Int = 0

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsecure.R.layout.dialog_restart
    }

    override fun initView(view: View) {
    }

    override fun initData() {
    }

    override fun initListener() {
        view?.findViewById<TextView>(R.id.btnRestartCancel)!!.setOnClickListener {
            cancelFunc()
        }
        view?.findViewById<TextView>(R.id.btnRestartConfirm)!!.setOnClickListener {
            onClickEvent("Sidebar_Language_DialogButtonRestart_Click")
            // Events are flushed here, before restartApplication kills the process.
            EventTracker.flush()
            // The language is saved and reported before restartApplication runs, because that call
            // ends the process.
            LocalManageUtil.setLanguage(context, selectLanguage)
            updateLanguage()
            AppContextHolder.getInstance().finishAllActivities()
            restartApplication(AppContextHolder.getInstance().getContext())
            AppExitUtils.exit()
        }
        view?.findViewById<RelativeLayout>(R.id.vgWrapper)!!.setOnClickListener {
            cancelFunc()
        }
    }

    //重启应用
    private fun restartApplication(context: Context?) {
        if (context != null) {
            val pm = context.packageManager
            if (pm != null) {
                val intent = pm.getLaunchIntentForPackage(context.packageName)
                if (intent != null) {
                    // The relaunch uses the package's launcher intent. If no intent is found, the
                    // process is still killed below, so the app closes without restarting.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent)
                }
            }
        }
        Process.killProcess(Process.myPid())
    }

    //app内部语言切换
    private fun updateLanguage() {
        var lang = LocalManageUtil.getLanguageCode(AppContextHolder.getInstance().getContext())
        L.b("RestartAppCommand updateLanguage = $lang")
        EventTracker.setUserProperty("setting_lang", lang)
    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
