/*
 * Binds a sectioned list of apps: app rows (type 0) mixed with label and header rows (types 1 to
 * 5), each carrying an isNotified flag. Header rows of types 3 to 5 are laid out with zero height.
 * They take their flag from isGroupNotified, which scans the backing data for the app rows after
 * that header. The type 2 label combines the stored flags of the rows at secondItemPosition,
 * thirdItemPosition and fourthItemPosition, which the owner sets or leaves at -1 before binding.
 */
package com.cylerix.android.keepsafe.ui.informationprotection

import android.view.View
import android.widget.ImageView
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.base.AppContextHolder

/**
 * Starts with null data, so rows arrive later through the adapter's data list; convert handles
 * types 0 to 5, and any other type would only get its label text.
 */
class InformationProtectionAppAdapter : BaseMultiItemQuickAdapter<AppInfo, BaseViewHolder>(null) {

    /**
     * Adapter positions of the rows whose flags feed the type 2 label; -1 means the row is absent
     * and its flag is left out. mainItemPosition is read only by shiftPositionsAfter.
     */
    var secondItemPosition = -1
    var thirdItemPosition = -1
    var fourthItemPosition = -1
    var mainItemPosition = -1
    /**
     * Read only when an app row is bound, so change it through setEditMode to rebind visible rows.
     */
    private var editMode = false

    init {
        // 0: app row, 1-2: group labels, 3-5: collapsed group headers
        addItemType(0, R.layout.item_note_list2)
        addItemType(1, R.layout.item_note_list_label)
        addItemType(2, R.layout.item_note_list_label)
        addItemType(3, R.layout.item_note_list_label_two)
        addItemType(4, R.layout.item_note_list_label_two)
        addItemType(5, R.layout.item_note_list_label_two)
    }

    override fun convert(holder: BaseViewHolder?, item: AppInfo?) {
        if (item?.getItemType() == 0) {
            bindAppItem(holder, item)
        } else {
            holder?.setText(R.id.tv_label, item?.label)
            var view: View? = null
            if (item?.getItemType() == 1) {
                view = holder?.getView<View>(R.id.cb_app)
                view?.visibility = View.GONE
            } else if (item?.getItemType() == 2) {
                view = holder?.getView<View>(R.id.cb_app)
                view?.visibility = View.VISIBLE
                // The seven branches cover every mix of present and absent positions except all
                // three absent, where the label keeps its earlier isNotified. Example: second=3,
                // third=-1, fourth=9 takes the fourth branch and checks the label only if rows 3
                // and 9 are both flagged. The flags read are those stored on the rows, which for
                // types 3 to 5 are refreshed when those rows are bound.
                if (secondItemPosition != -1
                    && thirdItemPosition != -1
                    && fourthItemPosition != -1
                ) {
                    item.isNotified = getItem(secondItemPosition)?.isNotified == true && getItem(thirdItemPosition)?.isNotified == true && getItem(fourthItemPosition)?.isNotified == true
                } else if (secondItemPosition != -1
                    && thirdItemPosition != -1
                    && fourthItemPosition == -1
                ) {
                    item.isNotified = getItem(secondItemPosition)?.isNotified == true && getItem(thirdItemPosition)?.isNotified == true
                } else if (-1 == secondItemPosition
                    && thirdItemPosition != -1
                    && fourthItemPosition != -1
                ) {
                    item.isNotified = getItem(thirdItemPosition)?.isNotified == true && getItem(fourthItemPosition)?.isNotified == true
                } else if (secondItemPosition != -1
                    && thirdItemPosition == -1
                    && fourthItemPosition != -1
                ) {
                    item.isNotified = getItem(secondItemPosition)?.isNotified == true && getItem(fourthItemPosition)?.isNotified == true
                } else if (secondItemPosition != -1
                    && thirdItemPosition == -1
                    && fourthItemPosition == -1
                ) {
                    item.isNotified = getItem(secondItemPosition)?.isNotified ?: false
                } else if (-1 == secondItemPosition
                    && thirdItemPosition != -1
                    && fourthItemPosition == -1
                ) {
                    item.isNotified = getItem(thirdItemPosition)?.isNotified ?: false
                } else if (-1 == secondItemPosition
                    && thirdItemPosition == -1
                    && fourthItemPosition != -1
                ) {
                    item.isNotified = getItem(fourthItemPosition)?.isNotified ?: false
                }
                holder?.setChecked(R.id.cb_app, item.isNotified)
            } else if (item?.getItemType() == 3
                || item?.getItemType() == 4
                || item?.getItemType() == 5
            ) {
                (holder?.itemView?.layoutParams)?.height = 0
                // Assigning the params back makes the view request a new layout, so the zero
                // height takes effect; the row stays in the data but takes no space.
                holder?.itemView?.layoutParams = holder?.itemView?.layoutParams
                // Recomputed on every bind and written onto the item so the type 2 label can read
                // it from here.
                item.isNotified = isGroupNotified(item.getItemType())
                holder?.setChecked(R.id.cb_app, item.isNotified)
            }
        }
    }

    fun bindAppItem(holder: BaseViewHolder?, installAppInfo: AppInfo) {
        holder?.getView<View>(R.id.bg_note_dark)
            ?.visibility = if (editMode) View.VISIBLE else View.GONE
        holder?.setText(R.id.app_name, installAppInfo.appName)
        holder?.setChecked(R.id.cb_app, installAppInfo.isNotified)
        val appIcon = holder?.getView<ImageView>(R.id.app_icon)
        val icon = AppInstallReceiver.getAppIcon(installAppInfo.packageName)
        // A missing icon clears the drawable so a recycled holder does not keep the previous app's
        // icon.
        if (icon != null) {
            appIcon?.setImageDrawable(icon)
        } else {
            appIcon?.setImageDrawable(null)
        }

        // Two specific packages get a hint line and an info icon that opens a one-button dialog
        // with package-specific text; every other package gets the opposite flag on both hint
        // views, so recycled rows drop the hint.
        if (installAppInfo.packageName == "com.whatsapp") {
            holder?.setGone(R.id.ivHint, true)
            holder?.setGone(R.id.tvAppHint, true)
            holder?.setText(R.id.tvAppHint, R.string.InformationProtection_About2)
            holder?.getView<View>(R.id.ivHint)?.setOnClickListener {
                val commonDialog = CommonDialog()
                commonDialog.setContent(R.string.InformationProtection_TipsContent3)
                commonDialog.setConfirmText(R.string.dialog_btn_confirm)
                commonDialog.show(mContext)
                commonDialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
                    override fun onConfirm(viewId: Int?) {
                    }

                    override fun onCancel(viewId: Int?) {
                    }
                })
            }
        } else if (installAppInfo.packageName == "com.facebook.orca") {
            holder?.setGone(R.id.ivHint, true)
            holder?.setGone(R.id.tvAppHint, true)
            holder?.setText(R.id.tvAppHint, R.string.InformationProtection_About1)
            holder?.getView<View>(R.id.ivHint)?.setOnClickListener {
                val commonDialog = CommonDialog()
                commonDialog.setContent(R.string.InformationProtection_TipsContent2)
                commonDialog.setConfirmText(R.string.dialog_btn_confirm)
                commonDialog.show(mContext)
                commonDialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
                    override fun onConfirm(viewId: Int?) {
                    }

                    override fun onCancel(viewId: Int?) {
                    }
                })
            }
        } else {
            holder?.setGone(R.id.ivHint, false)
            holder?.setGone(R.id.tvAppHint, false)
        }
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        notifyDataSetChanged()
    }

    /**
     * Finds the first row of the given type, then reads the type 0 rows after it until the next
     * non-app row, returning false at the first one that is off. Examples: [3, on, on, 4] gives
     * true for type 3; [3, on, off] gives false; [3, 4], no row of that type, or null data gives
     * false.
     */
    fun isGroupNotified(type: Int): Boolean {
        var isStart = false
        var isAllOn = false
        data?.run {
            forEach {
                if (!isStart
                    && it?.getItemType() == type
                ) {
                    isStart = true
                } else if (isStart
                    && it?.getItemType() == 0
                ) {
                    if (it.isNotified) {
                        isAllOn = true
                    } else {
                        return false
                    }
                } else if (isStart) {
                    return isAllOn
                }
            }
        }
        return isAllOn
    }

    /**
     * Refreshes the row just after the first of fourth, third or second position (checked in that
     * order) that lies before position, so at most one is refreshed. Example: second=2, fourth=10,
     * position=12 refreshes row 11; position=5 with third at -1 refreshes row 3. The row after
     * mainItemPosition is refreshed 20 ms later in every case, which is row 0 while it is -1.
     */
    fun shiftPositionsAfter(position: Int) {
        if (-1 != fourthItemPosition && position > fourthItemPosition) {
            notifyItemChanged(fourthItemPosition + 1)
        } else if (-1 != thirdItemPosition && position > thirdItemPosition) {
            notifyItemChanged(thirdItemPosition + 1)
        } else if (-1 != secondItemPosition && position > secondItemPosition) {
            notifyItemChanged(secondItemPosition + 1)
        }
        AppContextHolder.postDelayed({
            notifyItemChanged(mainItemPosition + 1)
        }, 20)
    }
}
