/*
 * Keeps the user's level and the server-sent texts and config in KeyValueStore, and passes the
 * result of a login check on to the rest of the app. Each load method subscribes on the io
 * scheduler and hands its result to a save method or an error logger, so callers return before any
 * network answer arrives. refreshUserLevel starts checkLogin, and its response flows through
 * handleLoginResponse into updateUserLevel, the stored user model, the auto junk and auto safe
 * flags, EventBus posts and the interstitial ad switch. The key lastQuestTimeKey paces automatic
 * refreshes, and reset clears it.
 */
package app.ads.interstitial

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cylerix.android.keepsafe.data.net.model.ConfigModel
import com.cylerix.android.keepsafe.data.net.model.I18nTextModel
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.common.UserModel
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.EventBus
import app.storage.KeyValueStore
import app.main.android.core.event.AutoJunkEvent
import app.main.android.core.event.AutoSafeEvent
import com.cylerix.android.keepsafe.data.DataManager
import app.data.UserLevelEvent
import app.main.android.core.event.UserLoginEvent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object UserLevelManager {

    val lastQuestTimeKey = "lastQuestTime"

    /**
     * The outer try only catches errors thrown while the subscription is being built; errors from
     * the request itself reach onI18nTextError.
     */
    fun loadI18nText() {
        try {
            DataManager.getInstance().i18nText
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    saveI18nText(
                        it
                    )
                }, Consumer { onI18nTextError(it) })
        } catch (e: Throwable) {
        }
    }

    /**
     * Only a successful response with data overwrites "i18ntext"; a null, failed or empty reply
     * keeps the texts stored before.
     */
    fun saveI18nText(it: I18nTextModel?) {
        if (it != null && it.success && it.data != null) {
            KeyValueStore.getInstance().putObject("i18ntext", it.data)
        }
    }

    fun onI18nTextError(it: Throwable) {
        L.log("i18nText error: " + it.message)
    }


    fun loadConfig() {
        try {
            DataManager.getInstance().config
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    saveConfig(
                        it
                    )
                }, Consumer { onConfigError(it) })
        } catch (e: Throwable) {
        }
    }

    /**
     * Same rule as saveI18nText for the "config" key: a null, failed or empty reply leaves the
     * earlier config in place.
     */
    fun saveConfig(it: ConfigModel?) {
        if (it != null && it.success && it.data != null) {
            KeyValueStore.getInstance().putObject("config", it.data)
        }
    }

    fun onConfigError(it: Throwable) {
        L.log("config error: " + it.message)
    }

    fun saveUserLevel(data: UserLevelModel) {
        KeyValueStore.getInstance().putObject("USER_LEVEL_BEAN_KEY", data)
    }

    /**
     * Same as saveUserLevel, writing "USER_LEVEL_BEAN_KEY", the key getUserLevel reads.
     */
    fun save(data: UserLevelModel) = saveUserLevel(data)

    /** Set by the splash once the user is known; until then automatic refreshes (alarms) are skipped. */
    @JvmStatic
    var enabled = false

    /**
     * With autoUpdate false, both the enabled flag and the one-minute gap are bypassed; in either
     * case the timestamp is written before the request starts, so a failed request still delays
     * the next automatic one.
     */
    @JvmStatic
    @JvmOverloads
    fun refreshUserLevel(autoUpdate: Boolean = true) {

        // Throttle automatic refreshes to at most one per minute
        if (autoUpdate && !enabled) return
        // The gap test is inclusive: with the last stamp at 100000 ms, a call at 160000 ms returns
        // and one at 160001 ms goes ahead; a stamp of 0, as reset writes, lets the next call
        // through.
        if (autoUpdate && (System.currentTimeMillis() - KeyValueStore.getInstance().getLong(lastQuestTimeKey, 0L)) <= 60 * 1000)
            return

        KeyValueStore.getInstance().putLong(lastQuestTimeKey, System.currentTimeMillis())
        try {
            DataManager.getInstance().checkLogin().subscribeOn(Schedulers.io()).subscribe(Consumer {
                handleLoginResponse(it)
            }, Consumer { onCheckLoginError(it) })
        } catch (e: Throwable) {
        }
    }

    @JvmStatic
    fun getUserLevel(): UserLevelModel? {
        return KeyValueStore.getInstance().getObject(
            "USER_LEVEL_BEAN_KEY",
            UserLevelModel::class.java
        )
    }

    /**
     * Acts only on code 0 with data and a user already stored under "user_bean_key"; in any other
     * case nothing is written or posted.
     */
    fun handleLoginResponse(response: ResponseModel<UserLevelModel>?) {
        if (response != null && response.code == 0) {
            val user = KeyValueStore.getInstance().getObject("user_bean_key", UserModel::class.java)
            if (user != null && response.data != null) {
                val data = response.data!!

                // Runs before the user model is changed, so updateUserLevel compares against the
                // level stored earlier.
                updateUserLevel(data)
                user.user_level = data.user_level
                user.expireTime = data.expire_time
                KeyValueStore.getInstance().putObject("user_bean_key", user)

                EventBus.getDefault().post(UserLoginEvent())
                // Any non-zero user level counts as VIP
                val vip = user.user_level != 0
                // One VIP result sets both stored switches, both events and the ad switch
                // together, so a level of 0 turns auto junk, auto safe and ad disabling off again.
                KeyValueStore.getInstance().putBooleanMmkv("auto_junk_file",
                    vip
                )
                KeyValueStore.getInstance().putBooleanMmkv("auto_safe", vip)
                EventBus.getDefault().post(AutoJunkEvent(vip))
                EventBus.getDefault().post(AutoSafeEvent(vip))
                InterstitialAds.setAdDisabled(vip)
            }
        }
    }

    fun onCheckLoginError(it: Throwable) {
        L.b("checkLogin error: " + it.message)
    }

    /**
     * Returns without opening anything when there is no stored level or no subscription item id;
     * otherwise it opens the Play Store subscriptions page for that item and this app's package.
     */
    fun openSubscriptionManagement(context: Context) {
        val userLevel = getUserLevel()
        if (userLevel?.latest_subscription_detail?.item_id == null) {
            return
        }
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val url = String.format(
            "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
            getUserLevel()?.latest_subscription_detail?.item_id ?: "premium.1year_",
            context.packageName
        )
        L.a("===============url", url)
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    /**
     * On the first save, a sticky UserLevelEvent is posted only when a subscription exists; after
     * that, the level is saved and the event posted only when the subscription status differs from
     * the stored one.
     */
    fun updateUserLevel(data: UserLevelModel) {
        val level = getUserLevel()
        if (level == null) {
            saveUserLevel(data)
            if (data.latest_subscription_detail.exist) {
                KeyValueStore.getInstance()
                    .getBoolean("VIP_ERROR_IGNORE", false)
                EventBus.getDefault()
                    .postSticky(UserLevelEvent())
            }
            return
        }
        if (level.latest_subscription_detail.status != data.latest_subscription_detail.status) {
            saveUserLevel(data)

            KeyValueStore.getInstance()
                .getBoolean("VIP_ERROR_IGNORE", false)
            EventBus.getDefault()
                .postSticky(UserLevelEvent())
        }
    }

    /**
     * Maps a period code to a string resource: 3 gives text_monthly, 6 gives Subscribe_oneyear,
     * and 0, negative values or anything above 6 fall through to text_yearly.
     */
    fun getSubscriptionTextRes(countPeriod: Int): Int {
        when (countPeriod) {
            1 -> return R.string.text_daily
            2 -> return R.string.text_weekly
            3 -> return R.string.text_monthly
            4 -> return R.string.text_quarterly
            5 -> return R.string.text_6_months
            6 -> return R.string.Subscribe_oneyear
        }
        return R.string.text_yearly
    }

    /**
     * Runs on the io scheduler and calls killBackgroundApp for each package from
     * getRecentPackagesWithin8Hours; an error thrown there ends the loop and is printed.
     */
    fun clearAppFiles(context: Context) {
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: String) {
                    for (pkgName in getRecentPackagesWithin8Hours(context)) {
                        context.killBackgroundApp(pkgName)
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {}
            })

    }


    /** After a language change: the next automatic refresh is not throttled and the texts and config load again. */
    fun reset() {
        KeyValueStore.getInstance().putLong(lastQuestTimeKey, 0L)
        loadI18nText()
        loadConfig()
    }
}
