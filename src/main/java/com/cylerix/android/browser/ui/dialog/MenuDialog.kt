/*
 * Shows the browser's overflow menu as a dialog. Each item reports an analytics event tagged with
 * the screen type, forwards the tap to the host through MenuDialogCallBack, and then closes the
 * dialog. The host sets the type, the page URL and title, and the Next state before the dialog is
 * shown, because initView reads those fields once. Bookmarks are kept as one BookmarkList object
 * in preferences under "bookmark". Both the label lookup and the add or remove toggle read and
 * rewrite that object on the IO thread and report back on the main thread.
 */
package com.cylerix.android.browser.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.android.pelrivik.component.ComponentManager
import app.analytics.EventTracker
import com.cylerix.android.browser.R
import com.cylerix.android.browser.bean.AddOrRemove
import com.cylerix.android.browser.bean.Bookmark
import com.cylerix.android.browser.bean.BookmarkList
import com.cylerix.android.browser.util.ShortcutUtils
import com.cylerix.android.browser.util.UrlIconHelper
import com.cylerix.android.browser.util.UrlUtils
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PreferenceUtils
import app.storage.StringUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jsoup.Jsoup
import java.net.URL

class MenuDialog : BaseDialog(), View.OnClickListener {

    companion object {
        const val TYPE_SUB_BEHAVIOR_ID = "type_sub_behavior_id"
    }

    private var mOnMenuDialogCallBack: MenuDialogCallBack? = null
    /**
     * Stays null until setNextEnabled runs. If the host calls setNextEnabled before showing the
     * dialog, that value takes precedence over the one initView derives from the type.
     */
    private var mTvNextEnable: Boolean? = null
    /**
     * Screen type sent with every analytics event. "HOME" disables the Home item and, unless Next
     * was set explicitly, the Next item too.
     */
    private var mType = "HOME"
    /**
     * URL of the page to bookmark. An empty value disables the bookmark item.
     */
    private var mBookmarkUrl = ""
    private var mTitle = ""

    override fun getLayoutId(): Int = R.layout.dialog_menu

    override fun initListener() {
        view?.findViewById<TextView>(R.id.tv_next)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_home)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_add_bookmark)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_0)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_1)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_2)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_3)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tv_4)?.setOnClickListener(this)
        view?.findViewById<ConstraintLayout>(R.id.cl_menu_dialog)?.setOnClickListener(this)
    }

    override fun initView(rootView: View?) {
        // Resolves the Next state once. With nothing set, type "HOME" gives false and any other
        // type, such as "WEB", gives true. After this call mTvNextEnable is non-null, so the
        // fallback on the next line is never reached.
        setNextEnabled(mTvNextEnable ?: ("HOME" != mType))
        view?.findViewById<TextView>(R.id.tv_next)?.isEnabled = mTvNextEnable ?: false
        view?.findViewById<TextView>(R.id.tv_home)?.isEnabled = "HOME" != mType
        setBookmarkTv()
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        // Taps inside the CommonUtil.isFastClick window are dropped, so a callback cannot run twice from a
        // double tap.
        if (CommonUtil.isFastClick()) {
            return
        }
        when (v?.getId()) {
            R.id.tv_next -> {
                EventTracker.onEvent("Browser_Menu_Next_Click", mType)
                mOnMenuDialogCallBack?.onMenuDialogNext()
                dismiss()
            }
            R.id.tv_home -> {
                EventTracker.onEvent("Browser_Menu_Home_Click", mType)
                mOnMenuDialogCallBack?.onMenuDialogHome()
                dismiss()
            }
            R.id.tv_add_bookmark -> {
                // Without a URL, the item is disabled and the dialog closes. With a URL, the
                // toggle runs in the background, and its toast appears after the dialog has
                // already been dismissed.
                if (StringUtils.isNotEmpty(mBookmarkUrl)) {
                    addOrRemoveBookmark()
                } else {
                    view?.findViewById<TextView>(R.id.tv_add_bookmark)?.isEnabled = false
                }
                dismiss()
            }
            R.id.tv_0 -> {
                EventTracker.onEvent("Browser_Menu_Bookmarks_Click", mType)
                mOnMenuDialogCallBack?.onMenuDialogBookmark()
                dismiss()
            }
            R.id.tv_1 -> {
                EventTracker.onEvent("Browser_Menu_AddShortCut_Click", mType)
                // This item only reports, through a toast, whether a shortcut already exists. It
                // creates nothing here.
                if (ShortcutUtils.hasShortcut(context)) {
                    ToastUtils.show(R.string.GameAcceleration_ShortCut_Ok)
                } else {
                    ToastUtils.show(R.string.GameAcceleration_ShortCut_No)
                }
                dismiss()
            }
            R.id.tv_2 -> {
                EventTracker.onEvent("Browser_Menu_Settings_Click", mType)
                mOnMenuDialogCallBack?.onMenuDialogSet()
                dismiss()
            }
            R.id.tv_3 -> {
                EventTracker.onEvent("Browser_Menu_Feedback_Click", mType)
                // Feedback opens only while the dialog still has a context and the feedback
                // service is non-null.
                context?.let {
                    ComponentManager.get().feedbackService?.open(it)
                }
                dismiss()
            }
            R.id.tv_4 -> {
                EventTracker.onEvent("Browser_Menu_Quit_Click", mType)
                mOnMenuDialogCallBack?.onMenuDialogOut()
                dismiss()
            }
            R.id.cl_menu_dialog -> {
                dismiss()
            }
            else -> {
            }
        }
    }

    override fun setTopMarginView() {
        setTopMarginView(view?.findViewById<View>(R.id.cl_menu_dialog))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments, when present, override any type passed to setType before this point. A bundle
        // without the key resets the type to "HOME".
        arguments?.let {
            mType = it.getString(TYPE_SUB_BEHAVIOR_ID, "HOME")
        }
    }

    fun setType(type: String) {
        mType = type
    }

    /**
     * 书签
     */
    fun setAddBookmark(url: String, title: String?) {
        mBookmarkUrl = url
        mTitle = title ?: ""
    }

    /**
     * Returning false leaves every key event, including Back, to the dialog's default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    fun setNextEnabled(isEnabled: Boolean) {
        mTvNextEnable = isEnabled
    }

    /**
     * 添加or删除书签
     */
    private fun addOrRemoveBookmark() {
        // Toggles the current URL in the stored list: an existing entry is removed, otherwise a
        // new one is built and placed first. The emitted AddOrRemove carries isAdd as index == -1,
        // plus whether the list was written, and the subscriber maps that pair to one of four
        // toasts. Binding to the host activity's lifecycle stops delivery once that activity ends.
        Observable.create<AddOrRemove> {
            var isSuccess = false
            val json = PreferenceUtils.get().getObject("bookmark", BookmarkList::class.java)
            // Matches on the exact URL string. A missing stored object or list yields -1, so the
            // URL is treated as new.
            val index = json?.list?.indexOfFirst { element ->
                element.url == mBookmarkUrl
            } ?: -1
            if (index != -1) {
                EventTracker.onEvent("Browser_Menu_bookmark_Remove_Click", mType)
                // removeAt returns the removed element, so a non-null result marks success, and
                // only then is the shortened list saved.
                isSuccess = json?.list?.removeAt(index) != null
                if (isSuccess) {
                    PreferenceUtils.get().putObject("bookmark", json)
                }
            } else {
                try {
                    EventTracker.onEvent("Browser_Menu_bookmark_Add_Click", mType)
                    var iconUrl: String? = UrlIconHelper.icon(mBookmarkUrl)
                    // Fall back to the first image on the page when no icon is known
                    if (StringUtils.isEmpty(iconUrl)){
                        // Fetches the page over the network with a 5000 ms timeout, which is why
                        // the whole block runs on the IO scheduler. Any failure goes to the catch
                        // and counts as a failed add.
                        val doc = Jsoup.parse(URL(mBookmarkUrl), 5000)
                        val imgs = doc.getElementsByTag("img")
                        if (imgs.size > 0) {
                            // "abs:src" resolves a relative src against the page URL, so the
                            // stored icon is a full address rather than a relative path.
                            iconUrl = imgs[0].attr("abs:src")
                        }
                    }
                    L.log("imgs:iconUrl:$iconUrl")
                    // Without a title, the name is built from the URL's domain through
                    // UrlUtils.formatTitle.
                    val bookmark = Bookmark(if (StringUtils.isEmpty(mTitle)) UrlUtils.formatTitle(UrlUtils.getDomain(mBookmarkUrl)) else mTitle, mBookmarkUrl, iconUrl)
                    val list = json?.list
                    if (null != list) {
                        // Inserting at index 0 keeps the newest bookmark first.
                        list.add(0, bookmark)
                        PreferenceUtils.get().putObject("bookmark", BookmarkList(list))
                        isSuccess = true
                    } else {
                        val newList = ArrayList<Bookmark>()
                        newList.add(0, bookmark)
                        PreferenceUtils.get().putObject("bookmark", BookmarkList(newList))
                        isSuccess = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    isSuccess = false
                }
            }
            it.onNext(AddOrRemove(index == -1, isSuccess))
        }.compose((activity as BaseActivity).bindToLifecycle<AddOrRemove>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it?.isAdd == true) {
                        ToastUtils.show(if (it.isSuccess == true) R.string.Traceless_addbookbar_success else R.string.Traceless_addbookbar_fail)
                    } else {
                        ToastUtils.show(if (it.isSuccess == true) R.string.Traceless_cancelbookbar_success else R.string.Traceless_cancelbookbar_fail)
                    }
                }, {
                    it.printStackTrace()
                })
    }

    /**
     * Returns the matching bookmark's index, or -1 when nothing is stored, the list is empty or no
     * entry matches.
     */
    private fun isHaveBookmark(url: String): Int {
        val json = PreferenceUtils.get().getObject("bookmark", BookmarkList::class.java)
        return json?.list?.takeIf { it.isNotEmpty() }?.indexOfFirst { it.url == url } ?: -1
    }

    /**
     * With a URL, looks it up on the IO thread, then enables the item and labels it as remove when
     * the URL is already bookmarked, or as add otherwise. Without a URL, the item is disabled.
     */
    private fun setBookmarkTv() {
        if (StringUtils.isNotEmpty(mBookmarkUrl)) {
            var bo = Observable.create<Boolean> {
                it.onNext( isHaveBookmark(mBookmarkUrl) !=-1)
            }
            // Lifecycle binding is applied only while the dialog is attached to an activity;
            // otherwise the lookup runs unbound.
            activity?.let {
                bo = bo.compose((it as BaseActivity).bindToLifecycle<Boolean>())
            }
            bo = bo.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            bo.subscribe({
                view?.findViewById<TextView>(R.id.tv_add_bookmark)?.isEnabled = true
                view?.findViewById<TextView>(R.id.tv_add_bookmark)?.setText(if (it) R.string.Traceless_cancelbookbar else R.string.PrivateBrowser_Home_More_Mark)
            }, {
                it.printStackTrace()
            })
        } else {
            view?.findViewById<TextView>(R.id.tv_add_bookmark)?.isEnabled = false
        }
    }

    fun setOnMenuDialogCallBack(callBack: MenuDialogCallBack?): MenuDialog {
        mOnMenuDialogCallBack = callBack
        return this
    }

    /**
     * Host-side actions for the menu items. Each one is called before the dialog dismisses itself.
     */
    interface MenuDialogCallBack {
        /**
         * 点击回到主页
         */
        fun onMenuDialogHome()

        /**
         * 点击下一页
         */
        fun onMenuDialogNext()

        /**
         * 点击设置
         */
        fun onMenuDialogSet()

        /**
         * 点击书签
         */
        fun onMenuDialogBookmark()

        /**
         * 点击退出
         */
        fun onMenuDialogOut()
    }
}
