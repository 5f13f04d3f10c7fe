/*
 * Every callback has an empty body, so a subclass overrides only the events it cares about. The
 * class is abstract but declares no abstract method.
 */
package lib.pay.listener;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.syvitia.googlepay.GoogleBillingUtil;

import java.util.List;

/**
 * Callbacks of {@link GoogleBillingUtil}; isSelf tells whether the event belongs to the listener's own tag.
 */
public abstract class GoogleBillingListener {
    /**
     * Public and never assigned here, so it stays null until the owner sets it.
     */
    public String tag;

    public void onSetupSuccess(boolean isSelf) {}

    public void onPurchaseReplaceSuccess() {}

    public void onSubsConsumeSuccess(boolean isSelf, String orderId) {}

    public void onInAppConsumeSuccess(boolean isSelf, String orderId) {}

    public void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isSelf) {}

    public void onQuerySuccess(String type, List<SkuDetails> skuDetails, boolean isSelf) {}

    public void onPurchaseSuccess(Purchase purchase, boolean isSelf, String type) {}

    /**
     * Carries the billing response code and message, which onError does not.
     */
    public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, String errmsg, boolean isSelf) {}
}
