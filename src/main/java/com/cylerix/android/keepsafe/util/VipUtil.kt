/*
 * Refreshes cached account, config and text data from DataManager on an IO thread and keeps the
 * results in SPHelper. checkLogin throttles itself, then hands the returned level to
 * updateUserLevel. That function compares it with the cached UserLevelModel and posts a sticky
 * VipChange through RxBus when the subscription state differs. The other functions read that
 * cache, map subscription periods to labels, open the store subscription page and kill background
 * processes of recently used apps.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cylerix.android.keepsafe.data.AutoJunkFileCommand
import com.cylerix.android.keepsafe.data.AutoSafeCommand
import com.cylerix.android.keepsafe.data.CheckLoginCommand
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.data.VipChange
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.common.UserModel
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Key under which checkLogin stores the millisecond time of its last request.
 */
private val lastQuestTimeKey = "lastQuestTime"

fun checkLogin() {
    println("=============/user/getUserLevel  " + SPHelper.getInstance().getLong(lastQuestTimeKey, 0L))
    // Runs at most once per 60 * 1000 = 60000 ms. A missing timestamp reads as 0, so the first
    // call passes.
    if ((System.currentTimeMillis() - SPHelper.getInstance().getLong(lastQuestTimeKey, 0L)) <= 60 * 1000) {
        println("=============/user/getUserLevel  小于一分钟 不执行")
        return
    }
    // The time is saved before the request, so a failed or empty response still blocks retries for
    // the next minute.
    SPHelper.getInstance().putLongMmkv(lastQuestTimeKey, System.currentTimeMillis())
    // With subscribeOn and no observeOn, both callbacks run on an IO thread, and the returned
    // Disposable is not kept.
    DataManager.getInstance().checkLogin()
        .subscribeOn(Schedulers.io())
        .subscribe({
            if (it != null && it.code == 0) {
                val user = SPHelper.getInstance().getObject("user_bean_key", UserModel::class.java)
                // Updates happen only when code 0 comes with both a stored user and non-null data;
                // otherwise the response is dropped silently.
                if (user != null) {
                    // updateUserLevel runs before the stored user is rewritten and before
                    // CheckLoginCommand is posted.
                    it.data?.let { data ->
                        updateUserLevel(data)
                        user.user_level = data.user_level
                        user.expireTime = data.expire_time

                        SPHelper.getInstance().putObject("user_bean_key", user)
                        RxBus.getInstance().post(CheckLoginCommand())
                        // Auto features are switched on for every logged-in user
                        SPHelper.getInstance().putBooleanMmkv(
                            "auto_junk_file",
                            true
                        )
                        SPHelper.getInstance().putBooleanMmkv("auto_safe", true)
                        RxBus.getInstance().post(AutoJunkFileCommand(true))
                        RxBus.getInstance().post(AutoSafeCommand(true))
                        AdManager.isAdSwitchOn = true
                    }
                }
            }

        },
            {
                L.error("checkLogin error: ${it.message}")
            }
        )
}

fun config() {
    DataManager.getInstance().getConfig()
        .subscribeOn(Schedulers.io())
        .subscribe({ model ->
            if (model != null && model.success) {
                // A failed or unsuccessful response leaves any earlier stored config untouched.
                model.data?.let {
                    SPHelper.getInstance().putObject("config", it)
                }
            }
        },
            {
                L.log("config error: ${it.message}")
            }
        )
}

fun requestI18nText() {
    DataManager.getInstance().getI18nText()
        .subscribeOn(Schedulers.io())
        .subscribe({ model ->
            if (model != null && model.success) {
                // Follows the same pattern as config, stored under i18ntext.
                model.data?.let {
                    SPHelper.getInstance().putObject("i18ntext", it)
                }
            }
        },
            {
                L.log("i18nText error: ${it.message}")
            }
        )
}

/**
 * Returns null until saveUserLevel has stored a level.
 */
fun getUserLevel() =
    SPHelper.getInstance().getObject("USER_LEVEL_BEAN_KEY", UserLevelModel::class.java)

fun saveUserLevel(userLevelBean: UserLevelModel) {
    SPHelper.getInstance().putObject("USER_LEVEL_BEAN_KEY", userLevelBean)
}

fun openSubscriptions(context: Context) {
    // Does nothing unless the cached level has a subscription item id.
    if (getUserLevel()?.latest_subscription_detail?.item_id != null) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val id = getUserLevel()?.latest_subscription_detail?.item_id ?: "premium.1year_"

        // The store page URL gets the item id as sku and this app's package name as package.
        val url = String.format(
            "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
            id, context.packageName
        )
        L.debug("===============url", url)
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }
}

fun updateUserLevel(data: UserLevelModel) {
    getUserLevel()?.let {
        println(
            "user.latest_subscription_detail.status  " + it.latest_subscription_detail.getStatus()
                    + "    data.latest_subscription_detail.status  " + data.latest_subscription_detail.getStatus() + "  "
        )
        // With a cached level, the new data is saved and announced only when the subscription
        // status changes. An equal status leaves the cache as it was, whatever other fields
        // differ.
        if (it.latest_subscription_detail.getStatus() != data.latest_subscription_detail.getStatus()) {
            saveUserLevel(data)
            SPHelper.getInstance().checkFlag("VIP_ERROR_IGNORE", false)
            // postSticky keeps the event for subscribers that register later.
            RxBus.getInstance().postSticky(VipChange())
        }
    } ?: run {
        // Without a cached level the data is always saved, but VipChange is posted only when a
        // subscription exists.
        saveUserLevel(data)
        println("data.latest_subscription_detail.exist   " + data.latest_subscription_detail.getExist())
        if (data.latest_subscription_detail.getExist()) {
            SPHelper.getInstance().checkFlag("VIP_ERROR_IGNORE", false)
            RxBus.getInstance().postSticky(VipChange())
        }
    }
}


fun getSubscriptionTitleRes(period: Int): Int {
    // Periods 1 to 6 map to their own labels. Any other value, including 0, falls back to
    // text_yearly.
    return when (period) {
        1 -> R.string.text_daily
        2 -> R.string.text_weekly
        3 -> R.string.text_monthly
        4 -> R.string.text_quarterly
        5 -> R.string.text_6_months
        6 -> R.string.Subscribe_oneyear
        else -> R.string.text_yearly
    }
}

fun clearCachedApps(context: Context) {
    // Emits one item and moves onNext to an IO thread, where each recently used package is killed
    // in turn. Errors reaching onError are only printed.
    Observable.just("")
        .observeOn(Schedulers.io())
        .subscribe(object : Observer<String> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(value: String) {
                for (packName in getRecentlyUsedApps(context)) {
                    killBackgroundProcess(context, packName)
                }
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }
        })
}
