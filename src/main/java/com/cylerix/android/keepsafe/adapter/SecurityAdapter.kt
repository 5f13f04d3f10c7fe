/*
 * Shows health-check results as a mixed list of app rows (type 1, SecurityApp) and native ad slots
 * (type 0, NativeAdEntity), each mapped to its own layout in init. convert dispatches by itemType
 * to bindAppItem or bindNativeAd, and any other type binds nothing. App rows offer ignore and
 * uninstall actions only when appInfo is set. Ad rows request a banner tied to the hosting
 * activity's lifecycle.
 */
package com.cylerix.android.keepsafe.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.widget.CommonAdContainerView
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import app.ads.interstitial.InterstitialAds
import java.io.File

/**
 * @Describe 安全体检结果
 */
class SecurityAdapter(val activity: BaseActivity?) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
    /**
     * Holds a scanned file and the app info matched to it. appInfo is mutable and may be null, and
     * bindAppItem treats a null appInfo as an unbound row.
     */
    data class SecurityApp(
            val file: File,
            var appInfo: AppInfo?
    ) : MultiItemEntity {

        override fun getItemType(): Int {
            return 1
        }
    }

    /**
     * Carries no data; it only marks a place in the list where an ad goes.
     */
    class NativeAdEntity() : MultiItemEntity {

        override fun getItemType(): Int {
            return 0
        }
    }


    init {
        addItemType(1, R.layout.item_security_app)
        addItemType(0, R.layout.item_security_result_native_ad)
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when (item?.itemType) {
            1 -> {
                bindAppItem(helper, item)
            }
            0 -> {
                bindNativeAd(helper)
            }
        }
    }

    fun bindAppItem(helper: BaseViewHolder?, item: MultiItemEntity?) {
        if (item == null || helper == null || item !is SecurityApp) {
            return
        }

        val bound = item.appInfo != null
        // INVISIBLE rather than GONE keeps the row the same size whether or not the actions are
        // shown.
        helper.getView<View>(R.id.tv_ignore).visibility = if (bound) View.VISIBLE else View.INVISIBLE
        helper.getView<View>(R.id.tv_uninstall).visibility = if (bound) View.VISIBLE else View.INVISIBLE

        // Without appInfo, the row's views are cleared and no click listener is set for this row.
        if (item.appInfo == null) {
            helper.getView<AppCompatImageView>(R.id.iv_app_icon).setImageDrawable(null)
            helper.getView<TextView>(R.id.tv_app_name).text = ""
            helper.getView<TextView>(R.id.tv_virus_name).text = ""
            return
        }

        helper.getView<AppCompatImageView>(R.id.iv_app_icon).setImageDrawable(AppInstallReceiver.getAppIcon(item.appInfo?.packageName))
        helper.getView<TextView>(R.id.tv_app_name).text = item.appInfo?.appName
        // The text is the risk label and the virus name joined with no separator.
        helper.getView<TextView>(R.id.tv_virus_name).text = "${activity?.getString(R.string.safety_txt_risk)}${item.appInfo?.virusName}"

        helper.addOnClickListener(R.id.tv_ignore)
        helper.addOnClickListener(R.id.tv_uninstall)
    }

    fun bindNativeAd(helper: BaseViewHolder?) {
        if (helper == null) {
            return
        }
        val view = helper.getView<CommonAdContainerView>(R.id.common_native_ad)
        view?.layoutAd?.run {
            // A load is requested every time an ad row is bound. The container becomes visible
            // only when the callback runs, and runCatching swallows any exception from that
            // update.
            InterstitialAds.loadBannerAd(ADFrom.Virus_List_Mix, this, activity?.lifecycle) {
                kotlin.runCatching {
                    view?.visibility = View.VISIBLE
                }
            }
        }
    }
}
