/*
 * Lists the devices on the current Wi-Fi network and lets the user give each one a nickname. Every
 * refresh rebuilds the shared entities list from scratch: this device, the access point, a spacer,
 * then one row per ARP table entry. Each ARP row is labelled with a brand looked up by MAC prefix
 * from assets/mac.json, and nicknames are reapplied by MAC from a JSON list in KeyValueStore. A
 * timer repeats the refresh on the main thread while no nickname dialog is visible. Choosing a
 * nickname updates that row and saves every device row back to the store.
 */
package com.cylerix.android.keepsafe.ui.wifi

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import app.storage.KeyValueStore
import app.ui.dialog.PathCallback
import app.ui.dialog.WifiDeviceInfoDialog
import app.browser.util.NoChangeItemAnimator as AppItemAnimator
import app.json.JsonUtils
import com.pelrivik.android.base.utils.L
import app.ads.interstitial.WifiHelper
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonLinearManager
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.BufferedReader
import java.io.FileReader
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_wifi_shareinfo.*
import org.json.JSONArray

class WifiShareInfoActivity : BaseActivity() {
    companion object {
        /** The kernel's ARP table, read for the devices on the network. */
        var arpTablePath = "/proc/net/arp"
    }

    /**
     * Cancelled in onStop only when the activity is finishing, and again in onDestroy, so a
     * stopped but unfinished activity keeps refreshing.
     */
    private var refreshTimer: Timer? = null
    /**
     * Shared between the adapter, which replaces it on each tap, and the timer task, which skips
     * refreshes while it is visible.
     */
    private var nickNameDialog: WifiDeviceInfoDialog? = null
    private var adapter: DeviceAdapter? = null
    private val macBrandMap = HashMap<String, String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_shareinfo
    }

    override fun initPresenter() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initToolbar()
        headerLayout.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        titleBar.setSubPageTitle(R.string.text_device_information)
    }

    override fun initData() {
        adapter = DeviceAdapter(entities)
        rvWifiShareInfo.adapter = adapter
        rvWifiShareInfo.layoutManager = CommonLinearManager(this)
        rvWifiShareInfo.itemAnimator = AppItemAnimator()
        // Brands must be loaded before the first refresh, otherwise every ARP row falls back to
        // the unknown-device label.
        loadMacBrands()
        refreshDeviceList()
        // 启动定时器
        val task = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    if ((nickNameDialog?.isVisible == true)) {
                        // 如果对话框存在说明用户正在操作勿扰,这个时候就不去刷新
                        L.debug(className, "对话框还在显示，不刷新View")
                    } else {
                        refreshDeviceList()
                    }
                }
            }
        }
        refreshTimer = Timer()
        // First refresh after 5 s, then every 5 s, until the timer is cancelled in onStop or onDestroy.
        refreshTimer?.schedule(task, 5000, 5000)
        showDeviceCount()
    }

    override fun initListener() {
        btnSpeedTest.setOnClickListener {
            trackEvent("WiFiSafety_Result_Device_Speed_Test_Click")
            // A negative request code means no result is delivered back, so this acts like a plain
            // start.
            startActivityForResult(Intent(this, WifiSpeedActivity::class.java), -1)
        }
    }

    /**
     * The adapter is built on this list, and refreshDeviceList changes it in place before calling
     * notifyDataSetChanged.
     */
    private val entities = ArrayList<MultiItemEntity>()

    private fun addSelfAndApDevices() {
        entities.add(DeviceEntity().apply {
            type = DeviceEntity.getMeType()
            brand = getString(R.string.text_my_device)
            // Nicknames for this row and the access point are stored and matched under these fixed
            // MAC strings, since loadDeviceNicknames matches by mac.
            mac = "111"
            ip = WifiHelper.getLocalIpAddress(this@WifiShareInfoActivity)
        })
        entities.add(DeviceEntity().apply {
            type = DeviceEntity.getApType()
            brand = "WIFI AP"
            mac = "222"
            ip = WifiHelper(this@WifiShareInfoActivity).getIpAddress()
        })
        // 插入个空白item
        entities.add(SpaceEntity())
    }

    /**
     * Counts this device plus every ARP row and leaves out the access point and the spacer, so
     * three ARP rows give 4.
     */
    private fun countSpecialDevices(): Int {
        var count = 0
        entities.forEach {
            if (it is DeviceEntity) {
                if (it.type == DeviceEntity.getMeType() || it.type == DeviceEntity.getDeviceType()) {
                    count++
                }
            }
        }
        return count
    }

    private fun readArpDevices(): List<DeviceEntity> {
        val list = ArrayList<DeviceEntity>()
        try {
            // If the file cannot be opened or read, the exception is printed and the rows parsed
            // so far are returned, possibly none.
            val lineNumberReader = BufferedReader(FileReader(arpTablePath))
            try {
                lineNumberReader.readLine() //去掉第一行
                var readLine: String? = null
                while (lineNumberReader.readLine().also { readLine = it } != null) {
                    // Columns are split on runs of spaces. A row of IP, HW type, flags, MAC, mask
                    // and device yields six fields, with the IP at index 0 and the MAC at index 3;
                    // shorter rows are skipped.
                    val strs = readLine?.split("[ ]+".toRegex())?.toTypedArray() ?: continue
                    if (strs.size < 6) continue
                    val ip = strs[0]
                    val mac = strs[3]
                    val isValid = strs[2]
                    list.add(DeviceEntity().apply {
                        this.ip = ip
                        this.mac = mac
                        this.type = DeviceEntity.getDeviceType()
                        // The first prefix that matches case-insensitively wins, and since HashMap
                        // order is unspecified, overlapping prefixes may resolve to either brand.
                        this.brand = macBrandMap.entries.firstOrNull { mac.startsWith(it.key, ignoreCase = true) }?.value
                            ?: getString(R.string.text_unknown_device)
                    })
                }
            } finally {
                lineNumberReader.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    private fun loadDeviceNicknames() {
        // 去读取历史记录
        val saveString = KeyValueStore.getInstance().getString("WIFI_SHARE_INFO", "")
        val list = JsonUtils.fromJsonList(DeviceEntity::class.java, saveString)
        val records = HashMap<String, String>()
        // For a repeated MAC, the later record overwrites the earlier one.
        list?.forEach {
            records[it.mac] = it.nickName
        }
        // 遍历所有的item,如果mac能匹配上的话就显示名称
        entities.forEach {
            if (it is DeviceEntity) {
                // Rows with no saved record get an empty nickname, so the adapter shows the brand.
                it.nickName = records[it.mac] ?: ""
            }
        }
    }

    private fun showDeviceCount() {
        val deviceCount = countSpecialDevices().toString()
        val orgString = getString(R.string.text_device_num, deviceCount)
        val spannableString = SpannableString(orgString)
        // deviceCount comes from an Int, so it is never empty and the highlight is always applied.
        if (!TextUtils.isEmpty(deviceCount)) {
            // 设备数量用红色高亮显示
            val startIndex = orgString.indexOf(deviceCount)
            val endIndex = startIndex + deviceCount.length
            spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.notification_red)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvDescription.text = spannableString
    }

    private fun loadMacBrands() {
        // This runs on the main thread and nothing catches its errors, so a missing or malformed
        // mac.json throws out of initData.
        val input = assets.open("mac.json")
        val bytes = input.use { it.readBytes() }
        val jsonArray = JSONArray(String(bytes, Charsets.UTF_8))
        val length = jsonArray.length()
        for (i in 0 until length) {
            val jsonObject = jsonArray.getJSONObject(i)
            macBrandMap[jsonObject.getString("mac_prefix")] = jsonObject.getString("brand")
        }
    }

    /**
     * Called from initData and from the timer, both on the main thread, so the ARP file is also
     * read there. The list is cleared first, so in-memory nicknames survive only through the saved
     * store.
     */
    private fun refreshDeviceList() {
        val startTime = System.currentTimeMillis()
        entities.clear()
        addSelfAndApDevices()
        entities.addAll(readArpDevices())
        loadDeviceNicknames()
        adapter?.notifyDataSetChanged()
        showDeviceCount()
        val endTime = System.currentTimeMillis()
        val diffTime = endTime - startTime
        L.debug(className, "time耗时为:$diffTime")
    }

    /**
     * Saves every device row under WIFI_SHARE_INFO as a JSON list with its current nickname,
     * including this device and the access point.
     */
    private fun saveDeviceList() {
        val items = arrayListOf<DeviceEntity>()
        entities.forEach {
            if (it is DeviceEntity) {
                items.add(it)
            }
        }
        KeyValueStore.getInstance().putStringMmkv("WIFI_SHARE_INFO", JsonUtils.toJson(items))
    }

    override fun onStop() {
        super.onStop()
        // Runs only when finishing, and any error during cleanup is swallowed so onStop still
        // completes.
        if (isFinishing) {
            try {
                // 1、销毁定时器
                refreshTimer?.apply {
                    this.cancel()
                    this.purge()
                }
                // 2、销毁Dialog
                nickNameDialog?.apply {
                    if (this.isVisible) {
                        this.dismissAllowingStateLoss()
                    }
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    override fun onDestroy() {
        // Cancelling a java.util.Timer again after onStop has no further effect.
        refreshTimer?.cancel()
        super.onDestroy()
    }

    /**
     * A blank row whose item type 1 must match the layout registered for 1 in DeviceAdapter.
     */
    class SpaceEntity : MultiItemEntity {

        override fun getItemType(): Int {
            return 1
        }
    }

    /**
     * One row of the list. Its type says which kind of device it is and is separate from the item
     * type, which is always 0.
     */
    class DeviceEntity : MultiItemEntity {
        var type: Int = 0
        var ip: String = ""
        var mac: String = ""
        var brand = ""
        var nickName: String = ""

        override fun getItemType(): Int {
            return 0
        }

        companion object {
            private val TYPE_ME = 0
            private val TYPE_AP = 1
            private val TYPE_DEVICE = 2

            fun getMeType(): Int {
                return TYPE_ME
            }

            fun getApType(): Int {
                return TYPE_AP
            }

            fun getDeviceType(): Int {
                return TYPE_DEVICE
            }
        }
    }

    inner class DeviceAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        init {
            // These item types must equal the values returned by getItemType of DeviceEntity and
            // SpaceEntity.
            addItemType(0, R.layout.item_wifishare_info)
            addItemType(1, R.layout.item_wifishare_info_space)
        }

        override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
            // Spacer rows have no views to bind.
            if (item.itemType != 0) {
                return
            }
            val deviceEntity = item as DeviceEntity
            // Once a nickname is set, it replaces the brand as the row title.
            val content = if (deviceEntity.nickName.isNullOrEmpty()) {
                deviceEntity.brand
            } else {
                deviceEntity.nickName
            }
            if (deviceEntity.type == DeviceEntity.getMeType()) {
                helper.setImageResource(R.id.ivIcon, R.drawable.list_ic_me)
                helper.setVisible(R.id.viewLine, true)
            } else if (deviceEntity.type == DeviceEntity.getApType()) {
                helper.setImageResource(R.id.ivIcon, R.drawable.list_ic_wifiap)
                helper.setVisible(R.id.viewLine, false)
            } else if (deviceEntity.type == DeviceEntity.getDeviceType()) {
                helper.setImageResource(R.id.ivIcon, R.drawable.ic_device)
                helper.setVisible(R.id.viewLine, true)
            }
            helper.setText(R.id.tvDevice, content)
            // 点击屏幕需要弹出对话框
            helper.getView<LinearLayout>(R.id.ll_wifi_info).setOnClickListener {
                onDeviceClick(deviceEntity, this, helper, it)
            }
            helper.setText(R.id.tvIp, deviceEntity.ip)
        }

        /**
         * Any open dialog is dismissed before a new one is made, so only one exists at a time.
         */
        private fun onDeviceClick(item: DeviceEntity, adapter: DeviceAdapter, helper: BaseViewHolder, view: View?) {
            trackEvent("WiFiSafety_Result_Device_Detail_Show")
            nickNameDialog?.dismiss()
            nickNameDialog = WifiDeviceInfoDialog()
            nickNameDialog?.bindDevice(item, object : PathCallback {
                // The chosen text becomes the nickname, the row is redrawn at the holder's current
                // position, and the whole device list is saved at once, because the next refresh
                // rebuilds rows from the store.
                override fun onPathSelected(path: String) {
                    item.nickName = path
                    adapter.notifyItemChanged(helper.adapterPosition)
                    saveDeviceList()
                }
            })
            nickNameDialog?.show(supportFragmentManager)
        }
    }
}
