/*
 * Shows a browser menu whose entries log an analytics event tagged with subBehaviorId. Most
 * entries then hand the action to a Listener and close. The shortcut, feedback and bookmark
 * entries act directly. Callers set it up before it shows, through setSubBehaviorId, setEnabled,
 * setBookmarkInfo and setListener. onCreate may replace subBehaviorId from arguments, and initView
 * derives the button states from these values and then calls refreshBookmarkState. Bookmarks live
 * as one BookmarkList under the key "bookmark" in KeyValueStore. refreshBookmarkState reads that
 * list on an io thread to label the bookmark entry, and addOrRemoveBookmark toggles the current
 * URL in it and reports the outcome with a toast on the main thread.
 */
package app.browser.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import app.browser.util.BrowserHelper
import app.browser.util.FaviconUtils
import app.browser.util.UrlUtils
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.storage.StringUtils
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.browser.R
import com.cylerix.android.browser.bean.AddOrRemove
import com.cylerix.android.browser.bean.Bookmark
import com.cylerix.android.browser.bean.BookmarkList
import com.pelrivik.android.base.utils.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jsoup.Jsoup
import java.net.URL

class MenuDialog : BaseDialog(), View.OnClickListener {

    // ========== Private fields ==========
    private var listener: Listener? = null
    /**
     * Sent with every tracked event. The value "HOME" disables the home entry, and it also
     * disables the next entry unless setEnabled was called.
     */
    private var subBehaviorId = "HOME"
    private var title: String = ""
    /**
     * An empty value means there is no page to bookmark: the bookmark entry is disabled, and
     * tapping it only closes the dialog.
     */
    private var bookmarkUrl: String = ""
    /**
     * Stays null until setEnabled is called; initView then fills it from subBehaviorId.
     */
    private var enabled: Boolean? = null

    // ========== BaseDialog overrides ==========

    override fun getLayoutId() = R.layout.dialog_menu

    /**
     * Every menu entry and the root layout route to onClick, where a tap on the root layout closes
     * the dialog.
     */
    override fun bindViews() {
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

    override fun onDialogShown() {
        setTopMarginView(view?.findViewById<View>(R.id.cl_menu_dialog))
    }

    override fun initData() {
        // No-op
    }

    override fun initView(root: View?) {
        // An explicit setEnabled value wins. Otherwise subBehaviorId "HOME" gives false and any
        // other id gives true.
        this.enabled = enabled ?: (subBehaviorId != "HOME")
        view?.findViewById<TextView>(R.id.tv_next)?.isEnabled = this.enabled ?: false
        view?.findViewById<TextView>(R.id.tv_home)?.isEnabled = subBehaviorId != "HOME"
        refreshBookmarkState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When arguments exist, this replaces any value given to setSubBehaviorId. A bundle
            // without the key resets it to "HOME".
            subBehaviorId = it.getString("type_sub_behavior_id", "HOME")
        }
    }

    // ========== OnClickListener ==========

    override fun onClick(view: View?) {
        // Taps that CommonUtil.isFastClick reports as too quick are dropped, so a double tap
        // cannot run an action twice.
        if (CommonUtil.isFastClick()) {
            return
        }

        when (view?.id) {
            R.id.tv_next -> {
                EventTracker.onEvent("Browser_Menu_Next_Click", subBehaviorId)
                listener?.onNextClicked()
                dismiss()
            }
            R.id.tv_home -> {
                EventTracker.onEvent("Browser_Menu_Home_Click", subBehaviorId)
                listener?.onHomeClicked()
                dismiss()
            }
            R.id.tv_add_bookmark -> {
                // The dialog closes right after the toggle starts. Its result arrives later as a
                // toast, not through the listener.
                if (StringUtils.isNotEmpty(bookmarkUrl)) {
                    addOrRemoveBookmark()
                } else {
                    this.view?.findViewById<TextView>(R.id.tv_add_bookmark)?.isEnabled = false
                }
                dismiss()
            }
            R.id.tv_0 -> {
                EventTracker.onEvent("Browser_Menu_Bookmarks_Click", subBehaviorId)
                listener?.onBookmarksClicked()
                dismiss()
            }
            R.id.tv_1 -> {
                EventTracker.onEvent("Browser_Menu_AddShortCut_Click", subBehaviorId)
                // The Boolean from createShortcut picks the success or the failure toast.
                if (BrowserHelper.createShortcut(context)) {
                    ToastUtils.show(R.string.GameAcceleration_ShortCut_Ok)
                } else {
                    ToastUtils.show(R.string.GameAcceleration_ShortCut_No)
                }
                dismiss()
            }
            R.id.tv_2 -> {
                EventTracker.onEvent("Browser_Menu_Settings_Click", subBehaviorId)
                listener?.onSettingsClicked()
                dismiss()
            }
            R.id.tv_3 -> {
                EventTracker.onEvent("Browser_Menu_Feedback_Click", subBehaviorId)
                context?.let {
                    // Starts the feedback screen by its class name. With no context attached, only
                    // the event is logged before closing.
                    it.startActivity(android.content.Intent().setClassName(it, "com.cylerix.android.keepsafe.ui.setting.FeedbackActivity"))
                }
                dismiss()
            }
            R.id.tv_4 -> {
                EventTracker.onEvent("Browser_Menu_Quit_Click", subBehaviorId)
                listener?.onQuitClicked()
                dismiss()
            }
            R.id.cl_menu_dialog -> {
                dismiss()
            }
        }
    }

    /**
     * Returning false leaves every key event, including back, to the dialog's default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    // ========== Public methods ==========

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setSubBehaviorId(type: String) {
        this.subBehaviorId = type
    }

    /**
     * Returns the dialog itself so setup calls can be chained.
     */
    fun setListener(listener: Listener?): MenuDialog {
        this.listener = listener
        return this
    }

    /**
     * 初始化书签相关参数
     */
    fun setBookmarkInfo(url: String, title: String?) {
        this.bookmarkUrl = url
        // A null title is stored as empty, which makes addOrRemoveBookmark build the bookmark name
        // from the URL host.
        this.title = title ?: ""
    }

    /**
     * Toggles bookmarkUrl in the stored list on an io thread: an existing exact match is removed,
     * and otherwise a new entry is added. The outcome goes to the main thread as an AddOrRemove
     * and is shown as a toast.
     */
    fun addOrRemoveBookmark() {
        Observable.create<AddOrRemove> { emitter ->
            val bookmarkList = KeyValueStore.getInstance().getObject("bookmark", BookmarkList::class.java)
            // Stays -1 when no list is stored or no entry has exactly this URL, and that selects
            // the add branch.
            var indexOfBookmarkList = -1

            bookmarkList?.list?.let { list ->
                for ((index, bookmark) in list.withIndex()) {
                    if (bookmark.url == bookmarkUrl) {
                        indexOfBookmarkList = index
                        break
                    }
                }
            }

            var success = false
            if (-1 != indexOfBookmarkList) {
                // 移除
                EventTracker.onEvent("Browser_Menu_bookmark_Remove_Click", subBehaviorId)
                // removeAt returns the removed element, so a non-null result counts as success,
                // and the shortened list is written back.
                success = bookmarkList?.list?.removeAt(indexOfBookmarkList) != null
                if (success) {
                    KeyValueStore.getInstance().putObject("bookmark", bookmarkList)
                }
            } else {
                // 添加
                try {
                    EventTracker.onEvent("Browser_Menu_bookmark_Add_Click", subBehaviorId)
                    // If FaviconUtils gives no icon, the page is fetched with a 5000 ms timeout
                    // and the first img tag's src is used, resolved against the page URL by
                    // "abs:src". A page with no images leaves iconUrl as FaviconUtils returned it.
                    var iconUrl = FaviconUtils.getIconUrl(bookmarkUrl)
                    if (StringUtils.isEmpty(iconUrl)) {
                        val doc = Jsoup.parse(URL(bookmarkUrl), 5000)
                        val imgs = doc.getElementsByTag("img")
                        if (imgs.size > 0) {
                            iconUrl = imgs[0].attr("abs:src")
                        }
                    }
                    L.log("imgs:iconUrl:$iconUrl")
                    // With no title, the name comes from the site name of the URL's host.
                    val urlTitle = if (StringUtils.isEmpty(title)) {
                        UrlUtils.getSiteName(UrlUtils.getHost(bookmarkUrl))
                    } else {
                        title
                    }
                    val newBookmark = Bookmark(urlTitle, bookmarkUrl, iconUrl)
                    val oldBookmarkList = bookmarkList?.list
                    oldBookmarkList?.let {
                        // Inserting at index 0 keeps the newest bookmark first.
                        it.add(0, newBookmark)
                        KeyValueStore.getInstance().putObject("bookmark", BookmarkList(it))
                        success = true
                    } ?: run {
                        success = false
                    }
                    // When no list is stored yet, a new one-element list is saved.
                    if (oldBookmarkList == null) {
                        val newBookmarkList = arrayListOf<Bookmark>()
                        newBookmarkList.add(0, newBookmark)
                        KeyValueStore.getInstance().putObject("bookmark", BookmarkList(newBookmarkList))
                        success = true
                    }
                } catch (e: Exception) {
                    // A malformed URL or a failed page fetch lands here and is reported as a
                    // failed add.
                    e.printStackTrace()
                    success = false
                }
            }

            // isAdd is true when no match was found. For example, a URL not yet stored produces
            // AddOrRemove(true, success).
            emitter.onNext(AddOrRemove(-1 == indexOfBookmarkList, success))
        }
            .compose((activity as BaseActivity).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { addOrRemoveBookmark ->
                    if (addOrRemoveBookmark?.isAdd == true) {
                        ToastUtils.show(
                            if (addOrRemoveBookmark.isSuccess == true) {
                                R.string.Traceless_addbookbar_success
                            } else {
                                R.string.Traceless_addbookbar_fail
                            }
                        )
                    } else {
                        ToastUtils.show(
                            if (addOrRemoveBookmark.isSuccess == true) {
                                R.string.Traceless_cancelbookbar_success
                            } else {
                                R.string.Traceless_cancelbookbar_fail
                            }
                        )
                    }
                },
                { throwable -> throwable.printStackTrace() }
            )
    }

    /**
     * Enables the bookmark entry and labels it to cancel or to add, depending on whether
     * bookmarkUrl is already stored. With an empty URL it just disables the entry.
     */
    fun refreshBookmarkState() {
        if (StringUtils.isNotEmpty(bookmarkUrl)) {
            var observable = Observable.create<Boolean> { emitter ->
                emitter.onNext(findBookmarkIndex(bookmarkUrl) != -1)
            }
            // The stream is bound to the activity's lifecycle only when the fragment is attached
            // to one.
            activity?.let {
                observable = observable.compose((it as BaseActivity).bindToLifecycle())
            }
            observable = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            observable.subscribe(
                { isHaveBookmark ->
                    view?.findViewById<TextView>(R.id.tv_add_bookmark)?.isEnabled = true
                    view?.findViewById<TextView>(R.id.tv_add_bookmark)?.setText(
                        if (isHaveBookmark) R.string.Traceless_cancelbookbar else R.string.PrivateBrowser_Home_More_Mark
                    )
                },
                { throwable -> throwable.printStackTrace() }
            )
        } else {
            view?.findViewById<TextView>(R.id.tv_add_bookmark)?.isEnabled = false
        }
    }

    /**
     * Returns the index of the first entry whose URL equals url exactly, or -1 when there is none
     * or no list is stored. It reads the store on every call, which is why refreshBookmarkState
     * runs it on an io thread.
     */
    fun findBookmarkIndex(url: String): Int {
        val bookmarkList = KeyValueStore.getInstance().getObject("bookmark", BookmarkList::class.java)
        bookmarkList?.list?.let { list ->
            for ((index, bookmark) in list.withIndex()) {
                if (bookmark.url == url) {
                    return index
                }
            }
        }
        return -1
    }

    // ========== Listener ==========

    interface Listener {
        fun onNextClicked()
        fun onHomeClicked()
        fun onBookmarksClicked()
        fun onSettingsClicked()
        fun onQuitClicked()
    }
}
