/*
 * Checks the user's existing Google Play in-app purchases and passes the first one's package name,
 * SKU and token to a caller's Call. startSetup checks Play services availability, then the
 * helper's asynchronous setup reports to onIabSetupFinished. That method sets setupSuccessful and
 * starts queryInventory, whose result arrives in inventoryListener. Outcomes reach the stored
 * callback as onUnavailable, onFailure or onPurchase.
 */
package com.cylerix.android.keepsafe.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.pelrivik.android.base.utils.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleUserUtil implements LifecycleObserver {
    private Activity activity;
    private IabHelper iabHelper;
    /**
     * Set only by a successful setup result and never reset. queryInventory does nothing until it
     * is true.
     */
    private boolean setupSuccessful;
    /**
     * Replaced on every startSetup. The listeners read this field when they fire, so the latest
     * callback gets the results.
     */
    private Call callback;
    /**
     * Last Play services availability result. Any value other than ConnectionResult.SUCCESS stops
     * setup.
     */
    private int googleApiStatus;


    /**
     * The fragment argument is not stored. If the activity is a LifecycleOwner, this object is
     * added as an observer of its lifecycle.
     */
    public GoogleUserUtil(Activity activity, Fragment fragment) {
        this.activity = activity;
        if (this.activity instanceof LifecycleOwner) {
            ((LifecycleOwner) this.activity).getLifecycle().addObserver(this);
        }
    }

    /**
     * Builds a helper only when none exists, so after startSetup it reuses the helper just built.
     * It then starts setup, which reports to onIabSetupFinished.
     */
    private void prepareHelper() {
        if (activity == null) {
            return;
        }
        if (iabHelper == null) {
            String key = "BILLING_PUBLIC_KEY_PLACEHOLDER";
            iabHelper = new IabHelper(activity, key);
            iabHelper.enableDebugLogging(true);
        }
        // The setup result is delivered to onIabSetupFinished
        iabHelper.startSetup(this::onIabSetupFinished);
    }

    public void startSetup(Call callback) {
        // The callback is stored before the activity check, so a null activity still replaces the
        // previous callback but reports nothing.
        this.callback = callback;
        if (activity == null) {
            return;
        }
        googleApiStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // When Play services is missing or unusable, the caller gets onUnavailable and no helper
        // is built. Exceptions thrown by the callback are caught and printed.
        if (googleApiStatus != ConnectionResult.SUCCESS) {
            try {
                if (this.callback != null) {
                    this.callback.onUnavailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        String key = "BILLING_PUBLIC_KEY_PLACEHOLDER";
        iabHelper = new IabHelper(activity, key);
        iabHelper.enableDebugLogging(true);
        L.log("Purchase Starting setup.");
        prepareHelper();
    }

    /**
     * Only the first purchase is reported: the loop breaks after one pass. With two purchases,
     * only the first in getAllPurchases order reaches onPurchase.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            L.log("Purchase Query inventory finished.");

            // With a null helper the result is dropped and no callback fires.
            if (iabHelper == null) {
                return;
            }
            if (result.isFailure()) {
                L.log("Purchase Failed to query inventory: " + result);
                try {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            List<Purchase> purchaseList = inventory.getAllPurchases();
            // An empty or null purchase list is reported as onFailure, the same as a failed query.
            if (purchaseList == null || purchaseList.size() <= 0) {
                try {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            for (Purchase purchase : purchaseList) {
                System.out.println("Purchase " + new Gson().toJson(purchase));
                // The token goes under receipt_data, the SKU under item_id.
                Map<String, String> para = new HashMap<>();
                para.put("package_name", purchase.getPackageName());
                para.put("item_id", purchase.getSku());
                para.put("receipt_data", purchase.getToken());
                System.out.println("Purchase   " + new Gson().toJson(para));
                try {
                    if (callback != null) {
                        callback.onPurchase(para);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

        }
    };

    public void onIabSetupFinished(IabResult result) {
        L.log("Purchase Setup finished.");
        if (result.isSuccess()) {
            L.log("Purchase Setup finished.isSuccess");

            if (iabHelper == null) {
                return;
            }
            setupSuccessful = true;
            L.log("Purchase Setup successful. Querying inventory.");
            queryInventory();
        } else {
            if (callback != null) {
                callback.onUnavailable();
            }
        }
    }

    /**
     * Does nothing before setup succeeds. An IabAsyncInProgressException is only logged and other
     * exceptions are swallowed, so in those cases no callback fires for this attempt.
     */
    public void queryInventory() {
        if (iabHelper == null) return;
        if (!setupSuccessful) return;
        L.log("Purchase Query inventory start");
        try {
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            L.log(" Purchase Query inventory IabAsyncInProgressException ：" + e.getMessage());
        } catch (Exception e) {
        }
    }


    /**
     * Receives setup and inventory outcomes. onPurchase gets the String map built in
     * inventoryListener.
     */
    public interface Call {

        void onUnavailable();

        void onPurchase(Map map);

        void onFailure();
    }
}
