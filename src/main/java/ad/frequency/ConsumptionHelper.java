/*
 * Decides, per ad network, ad type and instance, whether today's ratio of shows to successful
 * loads is at or below a remotely configured rate, and reports changes in that result.
 * recordLoadSuccess and recordShowCount keep two daily counters in Prefs under keys built from the
 * three ids. Both counters are reset together whenever the stored date differs from today.
 * checkConsumption reads those counters, plus the success threshold and rate from
 * getConsumptionConfig, and returns true only when every check passes and the ratio does not
 * exceed the rate. Each result it returns after the null check goes through reportRateLimit, which
 * emits an event only when the result differs from the last one stored.
 */
package ad.frequency;

import android.content.Context;
import android.text.TextUtils;

import app.ads.config.RemoteConfigManager;

import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.ConsumptionConfig;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.wf.RequestLimitType;
import com.jalvator.ads.optBean.net.AdPlacementData;

import adsdk.mediation.core.base.storage.Prefs;
import adsdk.mediation.core.base.storage.Prefs;

import adsdk.mediation.core.base.event.EventReporter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 按照成功率控制 展示率
 */
public class ConsumptionHelper {

    /**
     * Returns false for a null ad, a missing or stale date, zero successes, fewer successes than
     * the threshold, a non-positive rate, or an arithmetic failure. Example: 2 shows over 5
     * successes gives 0.400, and with a rate of 0.5 the check 0.400 − 0.5 ≤ 0 holds, so the result
     * is true; 3 shows over 5 (0.600) gives false.
     */
    public static boolean checkConsumption(Context context, OptAdInfoInner optAdInfoInner) {
        if (optAdInfoInner == null) return false;
        int adnId = optAdInfoInner.getPlatformId();
        int adType = optAdInfoInner.getAdType();
        long adInstanceId = optAdInfoInner.getInstanceId();
        String today = today();
        // The argument order here is adnId, adInstanceId, adType, unlike the setters and key
        // builders.
        String dateKey = getDateKey(context, adnId, adInstanceId, adType);
        if (TextUtils.isEmpty(dateKey)) {
            reportRateLimit(context, optAdInfoInner, false);
            return false;
        }
        // Counters from an earlier day are only treated as absent here; they are zeroed by the
        // next record call, not by this check.
        if (!TextUtils.equals(today, dateKey)) {
            reportRateLimit(context, optAdInfoInner, false);
            return false;
        }
        int successCount = getLoadSuccessCount(context, adnId, adType, adInstanceId);
        int count = getShowCount(context, adnId, adType, adInstanceId);
        if (successCount == 0) {
            reportRateLimit(context, optAdInfoInner, false);
            return false;
        }
        // With no config the threshold defaults to 3, so fewer than three loads today yields
        // false.
        if (successCount < getSuccessThreshold(adnId, adType)) {
            reportRateLimit(context, optAdInfoInner, false);
            return false;
        }
        // A missing config gives 0.0, which lands in the next branch and returns false.
        double limit = getImprRate(adnId, adType);
        if (limit <= 0) {
            reportRateLimit(context, optAdInfoInner, false);
            return false;
        }
        try {
            // Division keeps three decimals rounded half up, e.g. 1/3 becomes 0.333; successCount
            // is already known to be nonzero here.
            BigDecimal value = new BigDecimal(count).divide(new BigDecimal(successCount), 3, BigDecimal.ROUND_HALF_UP);
            boolean limited = value.doubleValue() - limit <= 0;
            reportRateLimit(context, optAdInfoInner, limited);
            return limited;
        } catch (Exception e) {
            reportRateLimit(context, optAdInfoInner, false);
            return false;
        }
    }

    public static double getImprRate(int adnId, int adType) {
        ConsumptionConfig consumptionConfig = getConsumptionConfig(adnId, adType);
        return consumptionConfig != null ? consumptionConfig.getSceneImprRate() : 0.0;
    }

    public static int getSuccessThreshold(int adnId, int adType) {
        ConsumptionConfig consumptionConfig = getConsumptionConfig(adnId, adType);
        return consumptionConfig != null ? consumptionConfig.getSuccessThreshold() : 3;
    }

    /**
     * When no date is stored, dateKey is empty and so also differs from today, so both branches
     * run: the date is set, both counters are zeroed, and the load count ends at 1.
     */
    public static void recordLoadSuccess(Context context, int adnId, int adType, long adInstanceId) {
        String today = today();
        String dateKey = getDateKey(context, adnId, adInstanceId, adType);
        if (TextUtils.isEmpty(dateKey)) {
            setDateKey(context, adnId, adType, adInstanceId, today);
        }
        // A new day resets both counters together, so the ratio compares shows and loads from the
        // same day.
        if (!TextUtils.equals(today, dateKey)) {
            setDateKey(context, adnId, adType, adInstanceId, today);
            setLoadSuccessCount(context, adnId, adType, adInstanceId, 0);
            setShowCount(context, adnId, adType, adInstanceId, 0);
        }
        int count = getLoadSuccessCount(context, adnId, adType, adInstanceId);
        setLoadSuccessCount(context, adnId, adType, adInstanceId, count + 1);
    }


    /**
     * Uses the same date handling as recordLoadSuccess, but increments the show counter instead.
     */
    public static void recordShowCount(Context context, int adnId, int adType, long adInstanceId) {
        String today = today();
        String dateKey = getDateKey(context, adnId, adInstanceId, adType);
        if (TextUtils.isEmpty(dateKey)) {
            setDateKey(context, adnId, adType, adInstanceId, today);
        }
        if (!TextUtils.equals(today, dateKey)) {
            setDateKey(context, adnId, adType, adInstanceId, today);
            setLoadSuccessCount(context, adnId, adType, adInstanceId, 0);
            setShowCount(context, adnId, adType, adInstanceId, 0);
        }
        int count = getShowCount(context, adnId, adType, adInstanceId);
        setShowCount(context, adnId, adType, adInstanceId, count + 1);
    }


    public static int getLoadSuccessCount(Context context, int adnId, int adType, long adInstanceId) {
        return Prefs.getInt(context, loadSuccessKey(adnId, adType, adInstanceId), 0);
    }

    public static void setLoadSuccessCount(Context context, int adnId, int adType, long adInstanceId, int value) {
        Prefs.putInt(context, loadSuccessKey(adnId, adType, adInstanceId), value);
    }


    public static int getShowCount(Context context, int adnId, int adType, long adInstanceId) {
        return Prefs.getInt(context, showCountKey(adnId, adType, adInstanceId), 0);
    }

    public static void setShowCount(Context context, int adnId, int adType, long adInstanceId, int value) {
        Prefs.putInt(context, showCountKey(adnId, adType, adInstanceId), value);
    }

    /**
     * Keys join a prefix with adnId, adType and instance id, separated by commas, so each
     * combination has its own counters and state.
     */
    public static String loadSuccessKey(int adnId, int adType, long adInstanceId) {
        return "key_adn_load_success_count" + "," + adnId + "," + adType + "," + adInstanceId;
    }

    public static String lastLimitKey(int adnId, int adType, long adInstanceId) {
        return "key_adn_last_limit" + "," + adnId + "," + adType + "," + adInstanceId;
    }

    public static String showCountKey(int adnId, int adType, long adInstanceId) {
        return "key_adn_show_count" + "," + adnId + "," + adType + "," + adInstanceId;
    }

    public static void setDateKey(Context context, int adnId, int adType, long adInstanceId, String value) {
        Prefs.putString(context, dateShowRateKey(adnId, adType, adInstanceId), value);
    }

    public static void setLastLimited(Context context, int adnId, int adType, long adInstanceId, boolean limited) {
        Prefs.putBoolean(context, lastLimitKey(adnId, adType, adInstanceId), limited);
    }

    public static boolean isLastLimited(Context context, int adnId, int adType, long adInstanceId) {
        return Prefs.getBoolean(context, lastLimitKey(adnId, adType, adInstanceId), false);
    }

    /**
     * Callers test the result with TextUtils.isEmpty, which treats both null and an empty string
     * as never recorded.
     */
    public static String getDateKey(Context context, int adnId, long adInstanceId, int adType) {
        return Prefs.getString(context, dateShowRateKey(adnId, adType, adInstanceId));
    }

    public static String dateShowRateKey(int adnId, int adType, long adInstanceId) {
        return "key_adn_date_show_rate" + "," + adnId + "," + adType + "," + adInstanceId;
    }

    /**
     * Formats the current date as yyyy-MM-dd; the fixed English locale keeps the string stable for
     * equality checks against the stored date.
     */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
    }

    /**
     * Lookup order is the network's entry for this ad type, then the network's "global" entry,
     * then the same two keys in the global config; returns null when none is found. A key that is
     * present but maps to null also falls through to the next source.
     */
    public static ConsumptionConfig getConsumptionConfig(int adnId, int adType) {
        String scene = String.valueOf(adType);
        AdnData adnData = RemoteConfigManager.getInstance().getAdnData(adnId);
        ConsumptionConfig consumptionConfig = null;
        if (adnData != null && adnData.getConsumptionConfig() != null) {
            if (adnData.getConsumptionConfig().containsKey(scene)) {
                consumptionConfig = adnData.getConsumptionConfig().get(scene);
            }
            if (consumptionConfig == null && adnData.getConsumptionConfig().containsKey("global")) {
                consumptionConfig = adnData.getConsumptionConfig().get("global");
            }
        }
        if (consumptionConfig == null) {
            GlobalConfig globalConfig = RemoteConfigManager.getInstance().getGlobalConfig();
            if (globalConfig != null && globalConfig.getConsumptionConfig() != null) {
                if (globalConfig.getConsumptionConfig().containsKey(scene)) {
                    consumptionConfig = globalConfig.getConsumptionConfig().get(scene);
                }
                if (consumptionConfig == null && globalConfig.getConsumptionConfig().containsKey("global")) {
                    consumptionConfig = globalConfig.getConsumptionConfig().get("global");
                }
            }
        }
        return consumptionConfig;
    }

    /**
     * The stored last state defaults to false, so a first result of false is never reported; only
     * transitions are.
     */
    public static void reportRateLimit(Context context, OptAdInfoInner optAdInfoInner, boolean limited) {
        if (optAdInfoInner == null) return;
        if (isLastLimited(context, optAdInfoInner.getPlatformId(), optAdInfoInner.getAdType(), optAdInfoInner.getInstanceId()) == limited) {
            return;
        }
        AdPlacementData.AdPlacementRule placementRule = RemoteConfigManager.getInstance().getPlacementRule(context, optAdInfoInner.getPlacementId());
        // Without a placement rule nothing is reported and the state is not stored, so the same
        // transition is attempted again on the next check.
        if (placementRule == null) return;
        // The status is 1 when the ratio is within the rate and 2 otherwise.
        EventReporter.reportRequestLimit(placementRule.getRuleId(),
                placementRule.getAdExtraInfo().getGroupId(),
                optAdInfoInner.getPlacementId(),
                optAdInfoInner,
                RequestLimitType.CONSUMPTION_RATE_LIMITED,
                limited ? 1 : 2);
        // The state is stored only after a report, so each transition is reported once.
        setLastLimited(context, optAdInfoInner.getPlatformId(), optAdInfoInner.getAdType(), optAdInfoInner.getInstanceId(), limited);
    }

}
