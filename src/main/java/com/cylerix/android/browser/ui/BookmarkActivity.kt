/*
 * Shows the bookmarks saved under the "bookmark" key of the key-value store and hands the tapped
 * one's URL back to the caller as the activity result. The title bar's right button enters an edit
 * mode, marked only by the ll_edt bar being visible; there, taps toggle each bookmark's check flag
 * instead of choosing it. In edit mode the same button flips between select-all and cancel-all,
 * and the delete button is enabled only while something is checked. Deletion writes the reduced
 * list back to the store, or null once every bookmark is gone.
 */
package com.cylerix.android.browser.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.browser.R
import com.cylerix.android.browser.adapter.BookmarkAdapter
import com.cylerix.android.browser.bean.Bookmark
import com.cylerix.android.browser.bean.BookmarkList
import com.cylerix.android.browser.widget.EmptyView
import com.chad.library.adapter.base.BaseQuickAdapter
import app.browser.util.NoChangeItemAnimator
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.storage.StringUtils
import app.toolkit.display.DimenUtil
import kotlinx.android.synthetic.main.activity_bookmark.statusBarView

class BookmarkActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in initView; every use goes through a safe call, so nothing happens while it is
     * null.
     */
    private var adapter: BookmarkAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_bookmark
    }

    override fun initOther() {
    }

    /**
     * Fills the list only when the stored BookmarkList has entries; a missing object or empty list
     * shows the empty view and hides the Edit button instead.
     */
    override fun initData() {
        val bookmarks = KeyValueStore.getInstance().getObject("bookmark", BookmarkList::class.java)
        if (StringUtils.isNotEmpty(bookmarks?.list)) {
            findViewById<EmptyView>(R.id.emptyview)?.visibility = android.view.View.GONE
            titleBar?.setPageRightBtn(this, -1, R.string.PrivateBrowser_PrivacyMark_edit)
            adapter?.setNewData(bookmarks?.list)
        } else {
            titleBar?.setPageRightGone()
            findViewById<EmptyView>(R.id.emptyview)?.visibility = android.view.View.VISIBLE
        }
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_del)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(this)
        adapter?.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
    }

    /**
     * The fast-click guard drops rapid repeat taps. The edit bar's visibility then decides between
     * returning the URL and toggling the check flag.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (CommonUtil.isFastClick()) {
            return
        }
        // Returns quietly when the position has no item, either from the adapter lookup or from
        // the nullable cast.
        val item: Bookmark = (this.adapter?.getItem(position) ?: return) as Bookmark? ?: return
        if (findViewById<LinearLayout>(R.id.ll_edt)?.visibility == android.view.View.GONE) {
            trackEvent("Browser_Bookmark_Item_Click")
            val intent = Intent()
            intent.putExtra("bookmark", item.url)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // A null flag counts as unchecked, so the first tap on a fresh bookmark sets it to
            // true.
            item.isCheck = !(item.isCheck ?: false)
            this.adapter?.notifyItemChanged(position)
            updateDeleteButton()
        }
    }

    /**
     * Enabled when at least one adapter item has isCheck == true; null and false both count as
     * unchecked.
     */
    fun updateDeleteButton() {
        findViewById<TextView>(R.id.tv_del)?.isEnabled =
            adapter?.data?.filter { (it as Bookmark).isCheck == true }?.isNotEmpty() == true
    }

    /**
     * Resets the bar to fully shown before animating, so the fade starts from a known state. It
     * then slides 85 dp down while fading out over 200 ms.
     */
    fun hideEditBar() {
        findViewById<LinearLayout>(R.id.ll_edt)?.visibility = android.view.View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_edt)?.alpha = 1f
        val holder1: PropertyValuesHolder = PropertyValuesHolder.ofFloat("translationY", 0f, DimenUtil.dp2px(85f).toFloat())
        val holder2: PropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)

        // 动画
        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(findViewById<LinearLayout>(R.id.ll_edt),holder1, holder2)
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // GONE is only set here, so the bar still reads as edit mode until the 200 ms
            // animation has finished.
            override fun onAnimationEnd(animation: Animator) {
                findViewById<LinearLayout>(R.id.ll_edt)?.visibility = android.view.View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        objectAnimator.interpolator = LinearInterpolator()
        objectAnimator.duration = 200L
        objectAnimator.start()
    }

    /**
     * Mirrors hideEditBar: the bar starts 80 dp low and transparent, then rises to its place at
     * full opacity.
     */
    fun showEditBar() {
        findViewById<LinearLayout>(R.id.ll_edt)?.visibility = android.view.View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_edt)?.alpha = 0f
        val holder1: PropertyValuesHolder = PropertyValuesHolder.ofFloat("translationY", DimenUtil.dp2px(80f).toFloat(), 0f)
        val holder2: PropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)

        // 动画
        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(findViewById<LinearLayout>(R.id.ll_edt),holder1, holder2)
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<LinearLayout>(R.id.ll_edt)?.visibility = android.view.View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        objectAnimator.interpolator = LinearInterpolator()
        objectAnimator.duration = 200L
        objectAnimator.start()
    }

    override fun initView(savedInstanceState: Bundle?) {
        trackEvent("Browser_Bookmark_Show")
        initTitleBar()
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_browser_main))
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.bg_browser_main))
        titleBar?.setSubPageTitle(getString(R.string.PrivateBrowser_PrivacyMark))
        adapter = BookmarkAdapter()
        findViewById<RecyclerView>(R.id.recyclerview)?.adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerview)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview)?.itemAnimator = NoChangeItemAnimator()
    }

    /**
     * Cancel leaves edit mode and restores the right button from the current adapter data. Delete
     * removes the checked bookmarks from both the adapter and the store.
     */
    override fun onClick(v: View?) {
        if (CommonUtil.isFastClick()) {
            return
        }
        if (v?.id == R.id.tv_cancel) {
            if (StringUtils.isNotEmpty(adapter?.data)) {
                findViewById<EmptyView>(R.id.emptyview)?.visibility = android.view.View.GONE
                titleBar?.setPageRightBtn(this, -1, R.string.PrivateBrowser_PrivacyMark_edit)
            } else {
                titleBar?.setPageRightGone()
                findViewById<EmptyView>(R.id.emptyview)?.visibility = android.view.View.VISIBLE
            }
            adapter?.setEditMode(false)
            hideEditBar()
        } else if (v?.id == R.id.tv_del) {
            trackEvent("Browser_Bookmark_Delete_Click")
            // Collects every checked bookmark; with none checked the click does nothing.
            val collect = adapter?.data?.filter { (it as Bookmark).isCheck == true }
            if (collect.isNullOrEmpty()) {
                return
            }
            val key = KeyValueStore.getInstance().getObject("bookmark", BookmarkList::class.java)
            // When every item is checked, the stored key is cleared to null and the screen falls
            // back to the empty state. For example, 3 checked out of 3 takes this branch, while 2
            // out of 3 takes the loop below.
            if (collect.size == adapter?.data?.size) {
                KeyValueStore.getInstance().putObject("bookmark", null)
                titleBar?.setPageRightGone()
                findViewById<EmptyView>(R.id.emptyview)?.visibility = android.view.View.VISIBLE
                adapter?.data?.clear()
                adapter?.setEditMode(false)
                hideEditBar()
            } else {
                // The list just read from the store is a separate instance, so removal there
                // matches by Bookmark equality. This branch stays in edit mode.
                for (bookmark in collect) {
                    key?.list?.remove(bookmark)
                    adapter?.data?.remove(bookmark as Bookmark)
                }
                KeyValueStore.getInstance().putObject("bookmark", key)
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The first press, while the bar is GONE, enters edit mode and labels the button Select All.
     * Later presses toggle every check flag at once.
     */
    override fun onRightClick() {
        if (findViewById<LinearLayout>(R.id.ll_edt)?.visibility == android.view.View.GONE) {
            trackEvent("Browser_Bookmark_Edit_Click")
            titleBar?.setPageRightBtn(this, -1, R.string.Photooptimization_Select_All)
            showEditBar()
            adapter?.setEditMode(true)
        } else {
            val text = titleBar?.getPageRight()?.text?.toString()
            // The current label decides the action: Select All checks every item and relabels the
            // button cancel-all; any other label unchecks them all and restores Select All.
            val find = getString(R.string.Photooptimization_Select_All) == text
            titleBar?.setPageRightBtn(this, -1, if (find) R.string.Traceless_cancel_all else R.string.Photooptimization_Select_All)
            adapter?.data?.forEach { (it as Bookmark).isCheck = find }
            adapter?.notifyDataSetChanged()
            updateDeleteButton()
        }
    }

    companion object {
    }
}
