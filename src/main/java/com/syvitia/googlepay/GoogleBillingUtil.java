/*
 * Holds one process-wide BillingClient, created once by build and kept statically. Each operation
 * takes the caller's tag and sends its result to every registered listener, with isSelf true only
 * for the listener under that tag. Callers call build, then startConnection, and wait for
 * onSetupSuccess, because queries, purchases, consumes and acknowledgements return silently while
 * the client is not ready. Purchase outcomes arrive in onPurchasesUpdated and are credited to the
 * tag of the latest purchase call. Sku details returned by queries are cached so later purchases
 * can skip a lookup.
 */
package com.syvitia.googlepay;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.pay.listener.GoogleBillingListener;

/**
 * One Google Play Billing connection shared by the screens; each caller registers a listener under its
 * own tag and events of its operations reach it with isSelf true. Without Google Play (as under
 * Robolectric) the setup fails and no purchase is made.
 */
public class GoogleBillingUtil {

    /**
     * Names the operation an onFail or onError report belongs to.
     */
    public enum GoogleBillingListenerTag { SETUP, QUERY, PURCHASE, HISTORY, INAPPCOMSUME, SUBSCOMSUME }

    private static final GoogleBillingUtil instance = new GoogleBillingUtil();
    /**
     * Static and never set back to null here, so build creates it only once per process.
     */
    private static BillingClient billingClient;

    /**
     * LinkedHashMap notifies listeners in first-registration order. Registering a tag again
     * replaces its listener but keeps its slot.
     */
    private final Map<String, GoogleBillingListener> listeners = new LinkedHashMap<>();
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Sku being replaced. A purchased sku that differs from it triggers onPurchaseReplaceSuccess.
     */
    private String oldSku;
    /**
     * Tag of the latest purchase call. The client reports purchase updates without a tag, so they
     * are credited to this one.
     */
    private String purchaseTag;

    public static GoogleBillingUtil getInstance() {
        return instance;
    }

    public static boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * Writes the tag into the listener itself so broadcasts can compare it; returns this for
     * chaining.
     */
    public GoogleBillingUtil setGoogleBillingListener(String tag, GoogleBillingListener listener) {
        listener.tag = tag;
        listeners.put(tag, listener);
        return this;
    }

    public void removeGoogleBillingListener(String tag) {
        listeners.remove(tag);
    }

    public void setOldSku(String sku) {
        oldSku = sku;
    }

    /**
     * Uses the application context so the static client holds no activity; later calls with
     * another context reuse the first client. The Billing library requires enablePendingPurchases
     * before build.
     */
    public GoogleBillingUtil build(Context context) {
        if (billingClient == null) {
            PurchasesUpdatedListener updated = this::onPurchasesUpdated;
            billingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(updated).enablePendingPurchases().build();
        }
        return this;
    }

    /** Returns true when already connected; otherwise connects and answers through the listeners. */
    public boolean startConnection(final String tag) {
        // Returns false before build, and no listener is told.
        if (billingClient == null) {
            return false;
        }
        // Already connected: reports success to every listener synchronously and returns true.
        if (billingClient.isReady()) {
            for (GoogleBillingListener l : listeners()) l.onSetupSuccess(tag.equals(l.tag));
            return true;
        }
        // Otherwise the answer arrives later through this callback, and false is returned at once.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (GoogleBillingListener l : listeners()) l.onSetupSuccess(tag.equals(l.tag));
                } else {
                    fail(GoogleBillingListenerTag.SETUP, tag, result);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Listeners hear of a disconnect as onError(SETUP). isReady then turns false, so
                // later operations return silently until startConnection succeeds again.
                for (GoogleBillingListener l : listeners()) l.onError(GoogleBillingListenerTag.SETUP, tag.equals(l.tag));
            }
        });
        return false;
    }

    public void queryInAppSkus(String tag, String[] skus) {
        querySkus(tag, BillingClient.SkuType.INAPP, skus);
    }

    public void querySubsSkus(String tag, String[] skus) {
        querySkus(tag, BillingClient.SkuType.SUBS, skus);
    }

    private void querySkus(final String tag, final String type, String[] skus) {
        // Returns without any callback when not connected.
        if (!isReady()) return;
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(type).setSkusList(Arrays.asList(skus)).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                // Caches every returned detail, so purchase can launch without a new query and
                // getSkuType knows the type.
                for (SkuDetails d : list) skuDetailsMap.put(d.getSku(), d);
                for (GoogleBillingListener l : listeners()) l.onQuerySuccess(type, list, tag.equals(l.tag));
            } else {
                fail(GoogleBillingListenerTag.QUERY, tag, result);
            }
        });
    }

    /** The type of a queried sku; skus not queried yet are taken as subscriptions, what the app sells. */
    public String getSkuType(String sku) {
        SkuDetails d = skuDetailsMap.get(sku);
        // Example: a sku bought through purchaseInApp without an earlier query is cached by
        // purchase, so INAPP is known afterwards. Only skus never cached fall back to SUBS.
        return d != null ? d.getType() : BillingClient.SkuType.SUBS;
    }

    public List<Purchase> queryPurchases() {
        if (!isReady()) return null;
        // Synchronous and subscriptions only. Null means not connected or a non-OK code, which is
        // different from an empty list.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK ? result.getPurchasesList() : null;
    }

    public void purchaseInApp(String tag, Activity activity, String sku, String accountId) {
        purchase(tag, activity, BillingClient.SkuType.INAPP, sku, accountId);
    }

    public void purchaseSubs(String tag, Activity activity, String sku, String accountId, String oldSku,
                             String payload, int prorationMode) {
        // A null oldSku keeps whatever setOldSku stored earlier.
        if (oldSku != null) this.oldSku = oldSku;
        purchase(tag, activity, BillingClient.SkuType.SUBS, sku, accountId);
    }

    private void purchase(final String tag, final Activity activity, String type, final String sku, final String accountId) {
        // Ignored silently when not connected or when sku is null; purchaseTag then stays
        // unchanged.
        if (!isReady() || sku == null) return;
        purchaseTag = tag;
        // Cached details skip the network query. Otherwise one detail of the given type is
        // fetched, cached and launched, so type only matters for that lookup.
        SkuDetails details = skuDetailsMap.get(sku);
        if (details != null) {
            launch(tag, activity, details, accountId);
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(type).setSkusList(Arrays.asList(sku)).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            // An OK answer with an empty list (unknown sku) still goes to fail, so onFail can
            // carry response code OK.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                skuDetailsMap.put(sku, list.get(0));
                launch(tag, activity, list.get(0), accountId);
            } else {
                fail(GoogleBillingListenerTag.PURCHASE, tag, result);
            }
        });
    }

    private void launch(String tag, Activity activity, SkuDetails details, String accountId) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(details);
        // Attaches the account id only when one is given.
        if (accountId != null) builder.setObfuscatedAccountId(accountId);
        BillingResult result = billingClient.launchBillingFlow(activity, builder.build());
        // An OK result only means the Play purchase screen opened; the actual outcome arrives in
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            fail(GoogleBillingListenerTag.PURCHASE, tag, result);
        }
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // "" stands in when no purchase call has set a tag, so the tag.equals comparisons below
        // never see null.
        String tag = purchaseTag == null ? "" : purchaseTag;
        // A user cancel also arrives as a non-OK code and is reported through onFail.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            fail(GoogleBillingListenerTag.PURCHASE, tag, result);
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped, so listeners only hear of purchases in the PURCHASED
            // state.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            String sku = purchase.getSkus().isEmpty() ? null : purchase.getSkus().get(0);
            if (oldSku != null && sku != null && !oldSku.equals(sku)) {
                for (GoogleBillingListener l : listeners()) l.onPurchaseReplaceSuccess();
            }
            // Only the first sku is typed. getSkuType(null) returns SUBS, because the HashMap
            // lookup finds nothing.
            for (GoogleBillingListener l : listeners()) l.onPurchaseSuccess(purchase, tag.equals(l.tag), getSkuType(sku));
        }
    }

    public void consumeAsync(final String tag, String purchaseToken, String sku) {
        if (!isReady()) return;
        // Success reports onInAppConsumeSuccess with the sku the caller passed, not one read from
        // the purchase.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), (result, token) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (GoogleBillingListener l : listeners()) l.onInAppConsumeSuccess(tag.equals(l.tag), sku);
            } else {
                fail(GoogleBillingListenerTag.INAPPCOMSUME, tag, result);
            }
        });
    }

    public void acknowledgePurchase(final String tag, String purchaseToken, String sku) {
        if (!isReady()) return;
        // A successful acknowledgement is reported as onSubsConsumeSuccess.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), result -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (GoogleBillingListener l : listeners()) l.onSubsConsumeSuccess(tag.equals(l.tag), sku);
            } else {
                fail(GoogleBillingListenerTag.SUBSCOMSUME, tag, result);
            }
        });
    }

    /**
     * Sends the code and debug message to every listener, with isSelf true only for the matching
     * tag.
     */
    private void fail(GoogleBillingListenerTag what, String tag, BillingResult result) {
        for (GoogleBillingListener l : listeners()) {
            l.onFail(what, result.getResponseCode(), result.getDebugMessage(), tag.equals(l.tag));
        }
    }

    private List<GoogleBillingListener> listeners() {
        // A copy lets a callback register or remove listeners without a
        // ConcurrentModificationException.
        return new ArrayList<>(listeners.values());
    }
}
