/*
 * Lists whitelisted trash entries in expandable groups and lets the user remove them one at a time
 * or as a selected batch. setCreate builds the presenter, getData asks it to load, and it calls
 * back showTrashGroups, which builds the adapter and wires the row listeners. Each selection
 * change goes to the presenter, then updateSelectAllState recomputes the select-all icon, the
 * remove button and the empty view from each group's status. Batch removal goes through a dialog
 * that returns the sizes to drop. The shared item animator connects row removal to a delayed full
 * refresh.
 */
package com.cylerix.android.keepsafe.ui.clean

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.adapter.holder.TrashWhiteChildItemViewHolder
import com.cylerix.android.keepsafe.data.model.TrashChild
import com.cylerix.android.keepsafe.data.model.TrashGroup
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.adapter.TrashWhiteListExpandAdapter
import app.cache.registry.EmptyHolder
import app.cache.registry.TrashItemAnimator
import lib.app.main.feature.ui.clean.TrashManager
import com.cylerix.android.keepsafe.util.ToastUtils
import kotlinx.android.synthetic.main.activity_trash_white_list.*

class TrashWhiteListActivity : BaseActivity(), TrashWhiteListContract.View {

    private lateinit var mPresenter: TrashWhiteListPresenter
    private lateinit var adapter: TrashWhiteListExpandAdapter
    var layoutManager: LinearLayoutManager? = null
    // Recomputed from scratch by each updateSelectAllState call; onSelectAllClick reads it to
    // decide between selecting and clearing everything.
    private var selectState = SELECT_STATE_ALL // 0: none 1:no full 2: full
    // Shared with the list: the remove-animation flag is set before each single removal, and its
    // change-finished listener triggers a delayed full refresh.
    private lateinit var animator: TrashItemAnimator

    override fun getLayoutId(): Int = R.layout.activity_trash_white_list

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar()
        titleBar.setSubPageTitle(com.cylerix.android.keepsecure.R.string.whitelist_Title)
        titleBar.setPageRightBtn(
            this,
            -1,
            com.cylerix.android.keepsecure.R.string.Picturecleaning_Recycle_Selectall
        )
        // showEmptyView also hides the title bar's right button. Hiding the view again keeps the
        // button hidden until showTrashGroups gets a non-empty list.
        showEmptyView()
        // The right button stays hidden too, because only a non-empty showTrashGroups shows it
        // again.
        emptyView.visibility = View.GONE
        initLayoutManager()
        layout_select.visibility = View.GONE
        animator = TrashItemAnimator()
        trashRecyclerView.itemAnimator = animator
    }

    fun initLayoutManager() {
        layoutManager = LinearLayoutManager(this)
        trashRecyclerView.layoutManager = layoutManager
    }

    override fun initListener() {
        iv_select_all.setOnClickListener {
            onSelectAllClick(it)
        }
        btnRemove.setOnClickListener {
            onDeleteClick(it)
        }
    }

    override fun getData() {
        mPresenter.loadCacheTrash()
    }

    override fun setCreate() {
        mPresenter = TrashWhiteListPresenter(application, this)
    }

    override fun onRightClick() {
        super.onRightClick()
        // Entering select mode marks every item selected. Leaving it only turns multi-select off,
        // so the selection flags are kept.
        if (layout_select.visibility == View.GONE) {
            trackEvent("WhiteList_SelectAll_Click")
            titleBar.setPageRightBtn(this, -1, R.string.Cancel)
            layout_select.visibility = View.VISIBLE
            adapter.setAllSelect(true)
            adapter.setMultiSelect(true)
            updateSelectAllState()
        } else {
            titleBar.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall)
            layout_select.visibility = View.GONE
            adapter.setMultiSelect(false)
        }
    }

    override fun showTrashGroups(list: MutableList<TrashGroup>) {
        // For an empty list nothing is shown here; the updateSelectAllState call at the end finds
        // no groups and brings up the empty view.
        if (list.size > 0) {
            emptyView.visibility = View.GONE
            titleBar.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall)
        }
        // The adapter exists only after the first showTrashGroups. Anything that touches it earlier
        // would fail on the lateinit property.
        adapter = TrashWhiteListExpandAdapter().apply {
            dataGroup = list
            setOnGroupCheckListener { groupPosition, isSelected, trashGroup ->
                onGroupSelectChanged(
                    groupPosition,
                    isSelected,
                    trashGroup
                )
            }
            // Set on the activity's animator, not the adapter; after each change animation the
            // whole list is redrawn.
            animator.setOnChangeFinishedListener { notifyDataChangedDelayed() }
            setOnChildCheckListener(object : TrashWhiteChildItemViewHolder.ChildCheckListener {
                override fun onSelectClicked(
                    groupPosition: Int,
                    childPosition: Int,
                    isSelected: Boolean,
                    trashGroup: TrashGroup,
                    trashChild: TrashChild
                ) {
                    mPresenter.onChildChanged(
                        groupPosition,
                        childPosition,
                        isSelected,
                        trashGroup,
                        trashChild
                    )
                    adapter.notifyGroupChanged(groupPosition)
                    updateSelectAllState()
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onDelete(
                    groupPosition: Int,
                    childPosition: Int,
                    trashGroup: TrashGroup,
                    trashChild: TrashChild,
                    isClearCacheVisible: Boolean
                ) {
                    // Unselect first so the presenter's counts no longer include an item that is
                    // about to disappear.
                    if (trashChild.isSelect) {
                        mPresenter.onChildChanged(
                            groupPosition,
                            childPosition,
                            false,
                            trashGroup,
                            trashChild
                        )
                    }

                    // The presenter is told to drop the whitelist entry only when the row reports
                    // the clear-cache control as visible.
                    if (isClearCacheVisible) {
                        mPresenter.removeWhiteListItem(
                            trashChild.packageName,
                            trashChild.path,
                            trashChild.cacheType,
                            trashChild.trashType
                        )
                    }

                    clearCaches(trashChild)

                    // The flag must be set before the removal is notified so the animator plays
                    // the remove animation for this row.
                    animator.setPlayRemoveAnimation(true)
                    adapter.notifyChildRemoved(groupPosition, childPosition)
                    trashGroup.childList.remove(trashChild)
                    if (trashGroup.childList.size == 0) {
                        // The group's adapter position is looked up while the group is still in
                        // dataGroup; once it is removed, the lookup could no longer find it.
                        adapter.notifyItemRemoved(adapter.getGroupAdapterPosition(groupPosition))
                        adapter.dataGroup.remove(trashGroup)
                    }
                    updateSelectAllState()
                }

            })
        }

        trashRecyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        // 展开最后一项
        adapter.expandGroup(list.size - 1)
        playLayoutAnimation()
        updateSelectAllState()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun notifyDataChangedDelayed() {
        // Waits exactly the animator's change duration so the full refresh does not cut off the
        // running change animation.
        trashRecyclerView.postDelayed(Runnable {
            refreshData("数据刷新")
        }, animator.changeDuration)
    }

    private fun onGroupSelectChanged(
        groupPosition: Int,
        isSelected: Boolean,
        group: TrashGroup
    ) {
        mPresenter.onGroupCheckChanged(groupPosition, isSelected, group)
        adapter.notifyGroupChanged(groupPosition)
        updateSelectAllState()
    }

    // Starts from ALL and drops to NOT_ALL on the first group whose status is not full, while
    // summing the statuses. Groups with statuses 2 and 0 give NOT_ALL, a sum of 2 and an enabled
    // button; statuses 0 and 0 give a sum of 0, so NONE with the button disabled.
    private fun updateSelectAllState() {
        this.selectState = SELECT_STATE_ALL
        var selectCount = 0
        adapter.dataGroup.forEach { group ->
            if (group.status != SELECT_STATE_ALL) {
                setSelectState(SELECT_STATE_NOT_ALL)
            }
            selectCount += group.status
        }
        if (selectCount == 0) {
            this.selectState = SELECT_STATE_NONE
            btnRemove.isEnabled = false
        } else {
            btnRemove.isEnabled = true
        }

        when (selectState) {
            SELECT_STATE_NONE -> {
                iv_select_all.apply {
                    setImageResource(com.cylerix.android.keepsecure.R.drawable.ic_un_choose)
                }
            }
            SELECT_STATE_NOT_ALL -> {
                iv_select_all.apply {
                    setImageResource(com.cylerix.android.keepsecure.R.drawable.ic_2_choose)
                }
            }
            SELECT_STATE_ALL -> {
                iv_select_all.apply {
                    setImageResource(com.cylerix.android.keepsecure.R.drawable.ic_choose)
                }
            }
        }
        // Checked last, so removing the final group switches to the empty view and hides the right
        // button.
        if (adapter.dataGroup.size == 0) {
            showEmptyView()
        }
    }

    private fun onSelectAllClick(view: View) {
        // A partial or empty selection both become a full selection; only a full selection clears
        // everything.
        when (getSelectState()) {
            SELECT_STATE_NONE -> {
                adapter.setAllSelect(true)
            }
            SELECT_STATE_NOT_ALL -> {
                adapter.setAllSelect(true)
            }
            SELECT_STATE_ALL -> {
                adapter.setAllSelect(false)
            }
        }
        updateSelectAllState()
    }

    fun getSelectState(): Int {
        return this.selectState
    }

    fun setSelectState(selectState: Int) {
        this.selectState = selectState
    }

    private fun onDeleteClick(view: View) {
        trackEvent("WhiteList_SelectAll_Delete_Click")
        showDeleteDialog()
    }

    fun showDeleteDialog() {
        val deleteDialog = TrashWhiteListDeleteDialog()
        // The dialog reports back through onDeleteFinished with the sizes it accepted.
        deleteDialog.setOnDeleteListener { isFinish, sizes ->
            onDeleteFinished(isFinish, sizes)
        }
        deleteDialog.setSelectedSizes(this.getSelectedSizes())
        deleteDialog.showDialog(supportFragmentManager)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onDeleteFinished(isFinish: Boolean, sizes: List<Long>?) {
        if (isFinishing) {
            return
        }
        // Does nothing for a null or empty sizes list, and does nothing once the activity is
        // finishing.
        if (sizes != null && sizes.isNotEmpty()) {
            trackEvent("WhiteList_SelectAll_Delete_Deleting_Show")
            ToastUtils.show(getString(com.cylerix.android.keepsecure.R.string.whitelist_RemoveSuccess))
            val list = adapter.dataGroup.iterator()
            while (list.hasNext()) {
                val group = list.next()
                val children = group.childList.iterator()
                while (children.hasNext()) {
                    val child = children.next()
                    // Children are matched by size value. With sizes [100, 250], a selected child
                    // of 250 is removed and a selected child of 300 stays.
                    if (child.isSelect && sizes.contains(child.size)) {
                        // Removing through the iterators lets the nested loops delete while they
                        // walk the groups and children.
                        children.remove()
                        clearCaches(child)
                    }
                }
                // Each group, including any about to be dropped, is passed to the presenter with a
                // null child after its children are pruned.
                mPresenter.onChildChanged(0, 0, false, group, null)
                if (group.childList.size == 0) {
                    list.remove()
                }
            }
            adapter.notifyDataSetChanged()
            updateSelectAllState()
            trackEvent("WhiteList_SelectAll_Deleted_Show")
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshData(msg: String?) {
        msg?.let {
            Log.e("xxxx", "Invalid item position -------- $it")
        }
        adapter.notifyDataSetChanged()
    }

    // One entry per selected child in group order, so equal sizes appear more than once.
    fun getSelectedSizes(): MutableList<Long> {
        val sizeList = mutableListOf<Long>()
        val groupIterator = adapter.dataGroup.iterator()
        while (groupIterator.hasNext()) {
            groupIterator.next().childList.forEach {
                if (it.isSelect) {
                    sizeList.add(it.size)
                }
            }
        }
        return sizeList
    }

    // 初始化RecyclerView播放动画的地方
    fun playLayoutAnimation() {
        // Loaded each time it is called and replaces any previous layout animation on the list.
        val animation =
            AnimationUtils.loadLayoutAnimation(
                applicationContext,
                com.cylerix.android.keepsecure.R.anim.layout_animation_from_right
            )
        trashRecyclerView.layoutAnimation = animation
        // Needs an adapter already attached. In showTrashGroups the adapter is set just before this
        // call.
        trashRecyclerView.adapter!!.notifyDataSetChanged()
        trashRecyclerView.scheduleLayoutAnimation()
    }

    fun showEmptyView() {
        emptyView.findViewById<TextView>(com.cylerix.android.keepsecure.R.id.tv_empty)
            .setText(com.cylerix.android.keepsecure.R.string.whitelist_None)
        emptyView.visibility = View.VISIBLE
        // Made clickable so taps on the empty view are consumed by it.
        emptyView.isClickable = true
        titleBar.setPageRightInVisible()
    }

    private fun clearCaches(trashChild: TrashChild) {
        // Children of trash type 1 skip clearing; every other type clears the trash manager's
        // cache and the empty holder.
        if (trashChild.trashType != 1) {
            TrashManager.clearCache()
            EmptyHolder.clearNothing()
        }
    }

    // These values are also compared against each group's status, so a group status of 2 counts as
    // fully selected.
    companion object {
        const val SELECT_STATE_NONE = 0
        const val SELECT_STATE_NOT_ALL = 1
        const val SELECT_STATE_ALL = 2
    }
}
