/*
 * Shows the stored scan history in a list and lets the user delete single records or clear them
 * all. initData loads every record once. With none, it shows the empty view. Otherwise it moves
 * the ad container out of its layout and gives it, the header layout and the records to
 * ScanHistoryAdapter. The adapter keeps position 1 for an ad row and shifts later records down by
 * one. When the last record is deleted, the adapter puts the ad container back into the header
 * layout and switches the screen to its empty state.
 */
package com.cylerix.android.keepsafe.ui.scan

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.cylerix.android.keepsafe.data.local.helper.ScanHistoryDaoHelper
import com.cylerix.android.keepsafe.data.model.ScanHistoryModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import lib.app.module.feature.util.ad.NativeAdHandle
import com.cylerix.android.keepsafe.ui.scan.HistoryVH as HistoryViewHolder
import kotlinx.android.synthetic.main.activity_scan_history.*

class ScanQRHistoryActivity : BaseActivity() {
    // Used only to load the list; the adapter keeps its own helper for deletions.
    private val historyDao = ScanHistoryDaoHelper()
    private var dialog: CommonDialog? = null
    // Checked in initData to show the ad container, and released in onDestroy when it is a
    // NativeAdHandle.
    private var adObject: Any? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_history
    }

    override fun initView(savedInstanceState: Bundle?) {
        setupToolbar()
        titleBar.setSubPageTitle(R.string.BatteryProtection_Consume_HistoryRecord_Title)
    }

    override fun initListener() {
    }

    override fun initPresenter() {
    }

    override fun initData() {
        val list = historyDao.getAll()
        // A null list counts as empty, so no adapter and no clear button are set.
        if ((list?.size ?: 0) == 0) {
            rv?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        } else {
            // The clear-all button appears only when there is at least one record.
            titleBar.setPageRightBtn(
                this,
                R.drawable.ic_systemgarbage,
                -1
            )
            // Detach the ad container so the adapter can host it
            adInEmptyView?.apply {
                (parent as? ViewGroup)?.removeView(adInEmptyView)
            }
            // setItems copies the records, so later removals never touch the list returned by the
            // DAO.
            rv?.adapter = ScanHistoryAdapter()
                .setHeaderView(emptyViewAdLayout)
                .setAdContainer(adInEmptyView)
                .setItems(list)
            rv?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        }
        if (adObject != null) {
            adInEmptyView?.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Exceptions from releasing the ad are logged rather than rethrown.
        adObject?.let {
            try {
                if (it is NativeAdHandle) {
                    it.destroy()
                }
            } catch (e: Exception) {
                L.b("onDestroy 异常 $e")
            }
        }
    }

    override fun onRightClick() {
        super.onRightClick()
        dialog = CommonDialog()
        dialog?.setTitle(R.string.scanqrcode_txt_19)?.setLeftButton(R.string.BatteryProtection_battery_Cancel)
            ?.setRightButton(R.string.snapshot_clear)
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing)
            dialog?.show(supportFragmentManager)
        dialog?.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
            override fun onLeftClick(integer: Int?) {
            }

            override fun onRightClick(integer: Int?) {
                // Clearing goes through the adapter so the list, the DAO and the empty-state views
                // change together.
                val adapter = rv?.adapter
                if (adapter is ScanHistoryAdapter) {
                    adapter.clearHistory()
                }
                titleBar.setPageRightGone()
            }
        })
    }

    // Row layout: with records A, B, C the count is 4 and positions 0 to 3 show A, the ad, B, C.
    // An empty list gives no rows at all, not even the ad row.
    inner class ScanHistoryAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
        private val historyDao = ScanHistoryDaoHelper()
        private val items = ArrayList<ScanHistoryModel>()
        private val itemViewType = 1
        private val adViewType = 2
        private var headerView: View? = null
        private var adContainer: ViewGroup? = null

        fun setItems(items: List<ScanHistoryModel>?): ScanHistoryAdapter {
            this.items.clear()
            items?.let { this.items.addAll(it) }
            return this
        }

        fun getDataCount() = items.size

        /**
         * Moves the ad container out of whatever holds it now, such as the ad row, and into the
         * header layout if that is a ViewGroup.
         */
        fun attachAdView(): ViewGroup? {
            adContainer?.apply {
                (parent as? ViewGroup)?.apply {
                    removeView(adContainer)
                }
            }
            if (headerView is ViewGroup) {
                (headerView as ViewGroup).apply {
                    addView(adContainer)
                }
            }
            return adContainer
        }

        override fun getItemCount(): Int {
            return if (getDataCount() == 0) {
                0
            } else {
                getDataCount() + 1
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                // With exactly one record the count is 2, so the ad still sits at position 1,
                // after that record.
                1 -> adViewType
                else -> itemViewType
            }
        }

        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            // The ad row binds nothing here, because getItem(1) is null.
            if (holder is HistoryViewHolder) {
                (getItem(position) as? ScanHistoryModel)?.apply {
                    holder.bindData(this)
                    // The click captures the model, not the position, so removeItem finds its
                    // current index even after earlier rows were removed.
                    holder.delBtn.setOnClickListener {
                        removeItem(this)
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            return if (viewType == itemViewType) {
                HistoryViewHolder(parent)
            } else {
                // Ad rows receive the shared container when they are created, not in
                // onBindViewHolder.
                AdViewHolder(parent)
                    .apply {
                        bind(adContainer)
                    }
            }
        }

        fun setHeaderView(view: View?): ScanHistoryAdapter {
            headerView = view
            return this
        }

        fun setAdContainer(container: ViewGroup?): ScanHistoryAdapter {
            adContainer = container
            return this
        }

        fun clearHistory() {
            items.clear()
            notifyDataSetChanged()
            historyDao.deleteAll()
            // Items is already empty, so this branch always runs after a clear.
            if (itemCount == 0) {
                attachAdView()
                rv?.visibility = View.GONE
                emptyView?.visibility = View.VISIBLE
                titleBar.setPageRightGone()
            }
        }

        fun removeItem(model: ScanHistoryModel) {
            val position = items.indexOf(model)
            // indexOf uses equals; a model that is not found gives -1 and nothing is deleted.
            if (position < 0) return
            items.removeAt(position)
            historyDao.deleteScanHistoryModel(model.id)
            // Position 1 holds the ad, so items after the first sit one slot further down
            if (position==0) {
                // Removing index 0 pulls the record from position 2 up to position 0 while the ad
                // stays at 1, so the whole list is rebound.
                notifyDataSetChanged()
            } else {
                // Example: removing B from A, B, C takes index 1, which was shown at position 2.
                notifyItemRemoved(position + 1)
            }
            // When the last record goes, the count drops from 2 to 0, and the ad moves back into
            // the header layout.
            if (itemCount == 0) {
                attachAdView()
                rv?.visibility = View.GONE
                emptyView?.visibility = View.VISIBLE
                titleBar.setPageRightGone()
            }
        }

        fun getItem(pos: Int): Any? {
            // Position 0 maps to items[0] and position 1 (the ad) to null. Any p of 2 or more maps
            // to items[p - 1]. Positions out of range give null.
            return when (pos) {
                0 -> items.getOrNull(0)
                1 -> null
                else -> items.getOrNull(pos - 1)
            }
        }

    }
}
