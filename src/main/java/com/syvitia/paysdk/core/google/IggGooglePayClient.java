/*
 * Wraps the Google Play Billing client behind the SDK's IPayClient interface. It connects, looks
 * up product details, starts purchases or restores, reports finished purchases to the pay server
 * and then consumes or acknowledges them with Google Play. Public calls go through the inner
 * TaskManager, which owns the connection state, a queue of product queries waiting for a
 * connection, and a single pending pay call that runs once its product details are cached.
 * Purchase updates arrive through purchaseListener and pass through onPurchaseResult,
 * processPurchase, PayServer.reportAck and onAckResult, with results forwarded to PayCenterHelper.
 * init must run before pay, queryProduct or the repair methods, because taskManager and
 * billingClient are created there.
 */
package com.syvitia.paysdk.core.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syvitia.common.DUIDUtil;
import com.syvitia.paysdk.base.IPayClient;
import com.syvitia.paysdk.base.IPayListener;
import com.syvitia.paysdk.base.IResumeStrategy;
import com.syvitia.paysdk.base.PayCall;
import com.syvitia.paysdk.base.PayCompany;
import com.syvitia.paysdk.base.PayParam;
import com.syvitia.paysdk.base.PayServer;
import com.syvitia.paysdk.base.QueryProductCall;
import com.syvitia.paysdk.base.QueryProductParam;
import com.syvitia.paysdk.core.google.util.AccountUtil;
import com.syvitia.paysdk.core.google.util.ParseDataUtil;
import com.syvitia.paysdk.core.google.util.PayFormatUtilForGP;
import com.syvitia.paysdk.core.model.AckModel;
import com.syvitia.paysdk.core.model.AckRspModel;
import com.syvitia.paysdk.core.model.GoogleAckModel;
import com.syvitia.paysdk.core.model.PayCenterData;
import com.syvitia.paysdk.core.model.RepairData;
import com.syvitia.paysdk.core.model.RepairDataItem;
import com.syvitia.paysdk.core.model.RspModel;
import com.syvitia.paysdk.util.OnRepairCallBack;
import com.syvitia.paysdk.util.OnStartCallBack;
import com.syvitia.paysdk.util.PayCache;
import com.syvitia.paysdk.util.PayEnvironment;
import com.syvitia.paysdk.util.PayLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IggGooglePayClient implements IPayClient, IPayListener {
    /**
     * Main-looper handler that runs pay enqueueing in pay() and schedules TaskManager's delayed
     * reconnect attempts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TaskManager taskManager;
    private BillingClient billingClient;
    /**
     * Product details keyed by PayFormatUtilForGP.buildSkuString(type, skuId). Only
     * cacheSkuDetails fills it, from query responses, and getSkuDetails reads it, so a pay cannot
     * start until a query for that product has succeeded.
     */
    private final ArrayMap<String, SkuDetails> skuDetailsCache = new ArrayMap<>();
    /**
     * Maps a product type string to the set of product ids seen for it. findTypeOfSku scans it to
     * tell which type a purchased id belongs to, and an id missing from every set comes back as
     * null.
     */
    private final ArrayMap<String, Set<String>> skuTypeMap = new ArrayMap<>();
    /**
     * Guards init, so a second call returns at once without rebuilding the billing client or
     * reconnecting.
     */
    private boolean initialized = false;
    /**
     * payType and skuId remember the last product passed to launchBillingFlow. The error branch of
     * onPurchaseResult reads them to decide how to report a failed flow.
     */
    private String payType;
    private String skuId;

    /**
     * True while the current pay call has resumePurchase set to 1. onPurchaseResult reads it so
     * that an ITEM_ALREADY_OWNED response during a restore falls back to restorePurchases.
     */
    private boolean isRestoring = false;
    /**
     * Routes every purchase update from the billing client into onPurchaseResult; init registers
     * it on the builder.
     */
    private final PurchasesUpdatedListener purchaseListener =
            (billingResult, purchases) -> onPurchaseResult(billingResult, purchases);
    /**
     * Default product choice used by resolveSkuId when the pay parameters carry no strategy of
     * their own.
     */
    private final IResumeStrategy resumeStrategy = new IResumeStrategy() {
        // With no requested ids, the first owned id is returned, or null when both lists are
        // empty. With no owned ids, the first requested id wins. When both hold items, the result
        // comes from the owned list: its first non-empty entry, else its first element. For
        // example, requested ["a","b"] with owned ["b"] yields "b".
        @Override
        public String chooseProductId(List<String> productIds, List<String> filterProductIds) {
            int productSize = productIds != null
                    ? productIds.size()
                    : 0;
            int filterSize = filterProductIds != null
                    ? filterProductIds.size()
                    : 0;
            if (productSize == 0) {
                if (filterSize > 0) {
                    return filterProductIds.get(0);
                }
                return null;
            }
            if (filterSize == 0) {
                return productIds.get(0);
            }
            for (String id : filterProductIds) {
                if (!TextUtils.isEmpty(id) && filterProductIds.contains(id)) {
                    return id;
                }
            }
            return filterProductIds.get(0);
        }
    };

    /**
     * Picks the product id for a pay call. Only a subscription restore (resumePurchase 1 and type
     * "subs") consults a strategy, feeding it the requested ids and the ids currently owned for
     * that type. Every other call uses the single productId. The result may be null or empty, and
     * enqueuePay rejects that case for restores.
     */
    private String resolveSkuId(PayCall payCall) {
        String skuId;
        if (payCall.getPayParam().getResumePurchase() == 1 && "subs".equals(payCall.getPayParam().getPayType())) {
            IResumeStrategy strategy = payCall.getPayParam().getResumeStrategy();
            List<String> ownedSkus = queryOwnedSkus(payCall.getPayParam().getPayType()); // 历史购买中的 sku 列表
            skuId = strategy != null ? strategy.chooseProductId(payCall.getPayParam().getProductIds(), ownedSkus) : resumeStrategy.chooseProductId(payCall.getPayParam().getProductIds(), ownedSkus);
        } else {
            skuId = PayFormatUtilForGP.asString(payCall.getPayParam().getProductId());
        }
        return skuId;
    }

    /* 连接成功后，对已购买但未确认的订单进行补单 */
    private void repairPurchases() {
        // Runs after each successful connection. It collects purchases from the "subs" and "inapp"
        // results, keeps those in the PURCHASED state whose j() check is false, and reports each
        // one to the pay server. Game-center orders are then acknowledged here at once. App orders
        // are gathered into a RepairData for the start callback, carrying the model that
        // acknowledge() takes. Orders in neither format are skipped.
        final Map<String, String> map = new HashMap<>();
        // If either result carries a null list, the whole repair stops; the log text treats this
        // as a device without Google services.
        Purchase.PurchasesResult purchasesResultSubs = billingClient.a("subs");
        if (purchasesResultSubs.a() == null) {
            PayLogger.log("没有Google服务的手机，这边为null");
            return;
        }
        // Records each purchase's type under purchase.i(), the key later used to look up the type
        // passed to toAckModel. An id present in both results ends up typed "inapp" because that
        // loop runs second.
        for (Purchase purchase : purchasesResultSubs.a()) {
            map.put(purchase.i(), "subs");
        }
        Purchase.PurchasesResult purchasesResultCommon = billingClient.a("inapp");
        if (purchasesResultCommon.a() == null) {
            PayLogger.log("没有Google服务的手机，这边为null");
            return;
        }
        for (Purchase purchase : purchasesResultCommon.a()) {
            map.put(purchase.i(), "inapp");
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.addAll(purchasesResultSubs.a());
        purchases.addAll(purchasesResultCommon.a());
        List<Purchase> repairList = new ArrayList<>();

        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.f() == Purchase.PurchaseState.PURCHASED && !purchase.j()) {//修复购买，是需要修复未分发的
                repairList.add(purchase);
            }
        }
        PayLogger.log("需要补单的列表数量为:" + repairList.size());
        final List<RepairDataItem> repairItems = new ArrayList<>();
        // Each repair purchase is mapped to its own inner source, which emits once and completes
        // after its server call returns. repairItems is filled from those server callbacks and
        // read in the Observer's onComplete.
        Observable.a(repairList).a(new Function<Purchase, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(@io.reactivex.annotations.NonNull Purchase purchase) {
                // The ack model gets 0 in the quantity slot, which processPurchase otherwise fills
                // from PayCache, plus the type recorded for this purchase id in map.
                final AckModel model = ParseDataUtil.toAckModel(purchase, 0, map.get(purchase.i()));
                final String oj = purchase.a() != null ? purchase.a().a() : "";
                // The account string taken from the purchase decides the route; an empty string is
                // used when the purchase has none.
                if (AccountUtil.isGameCenterOrderFormat(oj)) {
                    PayLogger.log("游戏中心补单");
                    return Observable.a(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void a(@io.reactivex.annotations.NonNull ObservableEmitter<Object> emitter) {
                            // onRepairAck runs from the server callback. It acknowledges with
                            // Google Play whether or not the server reported success, then
                            // completes this inner source.
                            PayServer.reportAck(model, (success, rspModel) -> onRepairAck(model, emitter, success, rspModel));
                        }

                        public void onRepairAck(AckModel model, ObservableEmitter emitter, Boolean success, RspModel rspModel) {
                            PayCenterData payCenterData = new PayCenterData();
                            if (rspModel != null && rspModel.data != null) {
                                payCenterData.setPcOrderId(((AckRspModel) rspModel.data).pc_order_id);
                                payCenterData.setCode(rspModel.code);
                            }

                            GoogleAckModel ackModel = new GoogleAckModel(model._payType,
                                    model.purchase_token,
                                    model.product_id
                            );

                            /* 补单回调也需要确认 */
                            acknowledge(ackModel);
                            emitter.onNext(1);
                            emitter.onComplete();
                        }
                    });
                } else if (AccountUtil.isAppOrderFormat(oj)) {//app 补单，返回上去
                    // App orders are not acknowledged here. Each becomes a RepairDataItem carrying
                    // both the server's order data and the GoogleAckModel that acknowledge()
                    // takes.
                    PayLogger.log("App补单");
                    return Observable.a(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void a(@io.reactivex.annotations.NonNull ObservableEmitter<Object> emitter) {
                            PayServer.reportAck(model, (success, rspModel) -> {
                                PayCenterData payCenterData = new PayCenterData();
                                if (rspModel != null && rspModel.data != null) {
                                    payCenterData.setPcOrderId(((AckRspModel) rspModel.data).pc_order_id);
                                    payCenterData.setCode(rspModel.code);
                                }
                                GoogleAckModel ackModel = new GoogleAckModel(model._payType,
                                        model.purchase_token,
                                        model.product_id
                                );
                                RepairDataItem item = new RepairDataItem();
                                item.setGoogleAckModel(ackModel);
                                item.setPayCenterData(payCenterData);
                                repairItems.add(item);
                                emitter.onNext(1);
                                emitter.onComplete();
                            });
                        }

                    });
                } else {
                    /* 不属于以上两类的订单，直接返回一个空的 */
                    return Observable.a(new ObservableOnSubscribe<Object>() {
                        // Completes without emitting, so this purchase adds nothing to
                        // repairItems.
                        @Override
                        public void a(@io.reactivex.annotations.NonNull ObservableEmitter<Object> emitter) {
                            emitter.onComplete();
                        }
                    });
                }
            }
        }).a(new Observer<Object>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Object o) {

            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                e.printStackTrace();
                PayLogger.log("补单错误");
            }

            @Override
            public void onComplete() {
                // repairItems holds only app orders, so no callback is made when only game-center
                // or unmatched orders were found. A missing start callback also drops the result.
                if (repairItems.size() == 0) {
                    PayLogger.log("补单数量为0，不回调");
                } else {
                    RepairData repairData = new RepairData();
                    repairData.setRepairDataItems(repairItems);
                    PayLogger.log("补单回调:" + repairData);
                    OnStartCallBack startCallBack = PayEnvironment.INSTANCE.getStartCallBack();
                    if (startCallBack != null) {
                        startCallBack.onRepairReady(repairData);
                    }
                }
            }
        });
    }

    /**
     * Delegates to pay, so the call is queued on the main thread, and returns this client for
     * chaining.
     */
    @Override
    public IPayClient handlePay(PayCall query) {
        pay(query);
        return this;
    }

    @Override
    public IPayClient handleQuery(QueryProductCall query) {
        queryProduct(query);
        return this;
    }

    @Override
    public String getPayCompanyId() {
        return PayCompany.GOOGLE.getId();
    }

    /**
     * 初始化
     */
    public IggGooglePayClient init(Context context) {
        // Only the first call sets up the client; later calls return this immediately, even with a
        // different context.
        if (!initialized) {
            DUIDUtil.init(context, result -> PayLogger.log("DUIDUtil.init成功"));
            PayLogger.log("IggGooglePayClient : init()");
            initialized = true;
        } else {
            return this;
        }
        PayEnvironment.INSTANCE.init(context);
        BillingClient.Builder builder = BillingClient.a(context);
        builder.a(purchaseListener);
        builder.b();
        billingClient = builder.a();
        // The start callback hears onStart once the billing client exists, before the connection
        // attempt that TaskManager's constructor begins.
        if (PayEnvironment.INSTANCE.getStartCallBack() != null) {
            PayEnvironment.INSTANCE.getStartCallBack().onStart();
        }

        // TaskManager starts connecting as soon as it is built. pay and queryProduct dereference
        // taskManager, so init has to run before them.
        this.taskManager = new TaskManager(billingClient);
        return this;
    }

    /**
     * Unlike repairPurchases, this reports every PURCHASED purchase whose j() check is false,
     * regardless of its account string. It acknowledges none of them and answers the given
     * callback directly. onRepairSuccess is called from onComplete without checking whether
     * repairItems is empty.
     */
    @Override
    public void setRepairCallback(final OnRepairCallBack repairCallBack) {
        final Map<String, String> map = new HashMap<>();

        Purchase.PurchasesResult purchasesResultSubs = billingClient.a("subs");
        if (purchasesResultSubs.a() == null) {
            PayLogger.log("没有Google服务的手机，这边为null");
            // Errors are reported as code 1 and stop the scan, so a null subscription list means
            // the in-app result is never read.
            repairCallBack.onRepairError(1);
            return;
        }
        for (Purchase purchase : purchasesResultSubs.a()) {
            map.put(purchase.i(), "subs");
        }
        Purchase.PurchasesResult purchasesResultCommon = billingClient.a("inapp");
        if (purchasesResultCommon.a() == null) {
            PayLogger.log("没有Google服务的手机，这边为null");
            repairCallBack.onRepairError(1);
            return;
        }
        for (Purchase purchase : purchasesResultCommon.a()) {
            map.put(purchase.i(), "inapp");
        }

        List<Purchase> purchases = new ArrayList<>();
        purchases.addAll(purchasesResultSubs.a());
        purchases.addAll(purchasesResultCommon.a());
        List<Purchase> repairList = new ArrayList<>();

        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.f() == Purchase.PurchaseState.PURCHASED && !purchase.j()) {//修复购买，是需要修复未分发的
                repairList.add(purchase);
            }
        }
        PayLogger.log("需要补单的列表数量为:" + repairList.size());
        final List<RepairDataItem> repairItems = new ArrayList<>();
        Observable.a(repairList).a(new Function<Purchase, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(@io.reactivex.annotations.NonNull Purchase purchase) {
                // Same construction as in repairPurchases: 0 in the quantity slot and the type
                // recorded in map.
                final AckModel model = ParseDataUtil.toAckModel(purchase, 0, map.get(purchase.i()));
                return Observable.a(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void a(@io.reactivex.annotations.NonNull ObservableEmitter<Object> emitter) {
                        // The item is added whether the server call succeeded or not, since
                        // success is not read. payCenterData keeps its defaults when rspModel or
                        // its data is null.
                        PayServer.reportAck(model, (success, rspModel) -> {
                            PayCenterData payCenterData = new PayCenterData();
                            if (rspModel != null && rspModel.data != null) {
                                payCenterData.setPcOrderId(((AckRspModel) rspModel.data).pc_order_id);
                                payCenterData.setCode(rspModel.code);
                            }
                            GoogleAckModel ackModel = new GoogleAckModel(model._payType,
                                    model.purchase_token,
                                    model.product_id
                            );
                            RepairDataItem item = new RepairDataItem();
                            item.setGoogleAckModel(ackModel);
                            item.setPayCenterData(payCenterData);
                            repairItems.add(item);
                            emitter.onNext(1);
                            emitter.onComplete();
                        });
                    }
                });
            }
        }).a(new Observer<Object>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Object o) {

            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                e.printStackTrace();
                PayLogger.log("补单错误");
            }

            @Override
            public void onComplete() {
                RepairData repairData = new RepairData();
                repairData.setRepairDataItems(repairItems);
                PayLogger.log("补单回调:" + repairData);
                repairCallBack.onRepairSuccess(repairData);
            }
        });
    }

    /**
     * Handles an in-app purchase whose type was only learned from a product lookup, with callbacks
     * fired and no restore switch.
     */
    public void handleInAppPurchase(Purchase purchase) {
        processPurchase(purchase, "inapp", true, true, false);
    }

    /**
     * Returns the first type whose id set holds sku, scanning a copy of the keys. Ids never
     * returned by a product query give null, which sends onPurchaseResult down its lookup path.
     */
    private String findTypeOfSku(String sku) {
        List<String> keys = new ArrayList<>(skuTypeMap.keySet());
        for (String s : keys) {
            if (s != null && !TextUtils.isEmpty(s)) {
                Set<String> set = skuTypeMap.get(s);
                if (set != null) {
                    if (set.contains(sku)) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the cache under the same composite key that cacheSkuDetails writes.
     */
    private SkuDetails getSkuDetails(String type, String skuId) {
        String key = PayFormatUtilForGP.buildSkuString(type, skuId);
        return skuDetailsCache.get(key);
    }

    /**
     * Looks up cached details for a call using its normalized pay type and the id from
     * resolveSkuId. Returns null when the call is null or no query has cached that product yet.
     */
    private SkuDetails getSkuDetailsForCall(PayCall payCall) {
        if (payCall == null) {
            return null;
        }
        String realType = PayFormatUtilForGP.normalizeSkuType(payCall.getPayParam().getPayType());
        String skuId = resolveSkuId(payCall);
        SkuDetails details;
        details = getSkuDetails(realType, skuId);
        return details;
    }

    public IggGooglePayClient pay(final PayCall payCall) {
        PayLogger.log("IggGooglePayClient 调用支付");
        if (payCall == null) {
            return this;
        }
        PayCenterHelper.getInstance().clearListeners();
        PayCenterHelper.getInstance().addListener(payCall.getListener());
        // Enqueueing runs later on the main looper, so pay returns before any billing work. Pay
        // types other than "subs" and "inapp" are dropped here without any callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("subs".equals(payCall.getPayParam().getPayType())) {
                    taskManager.enqueuePay(payCall);
                } else if ("inapp".equals(payCall.getPayParam().getPayType())) {
                    taskManager.enqueuePay(payCall);
                }
            }
        });
        return this;
    }

    /**
     * The model's type picks the action: consume for "inapp", acknowledge for "subs". Any other
     * type does nothing.
     */
    @Override
    public void acknowledge(GoogleAckModel ackModel) {
        PayLogger.log("4.业务端确认订单");
        acknowledgePurchase(ackModel.getSkuType(), ackModel.getPurchaseToken(), ackModel.getSkuType());
    }

    /**
     * Queries run at once when connected; otherwise they wait in the TaskManager queue until the
     * connection succeeds.
     */
    public IggGooglePayClient queryProduct(QueryProductCall query) {
        taskManager.enqueueQuery(query);
        return this;
    }

    /**
     * Receives every purchase update. On OK with a list, each PURCHASED purchase is processed
     * under its known type. If no query has typed its id yet and its account string passes
     * AccountUtil.checkOrder, both product types are looked up. PENDING purchases are reported as
     * failures. Any other response is reported as a failure using the type from the last billing
     * flow.
     */
    public void onPurchaseResult(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.b() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                String type = findTypeOfSku(purchase.i());
                if (purchase.f() == Purchase.PurchaseState.PURCHASED) {
                    // An unknown type with an account string that fails checkOrder leaves the
                    // purchase unhandled here.
                    if (TextUtils.isEmpty(type)) {
                        AccountIdentifiers accountIdentifiers = purchase.a();
                        String checkString = accountIdentifiers != null ? accountIdentifiers.a() : "";
                        // 当本地确实没有该类型的商品信息的时候，进行兼容
                        if (AccountUtil.checkOrder(checkString)) {
                            // If both lookups report success, both handlers run for the same
                            // purchase, and processPurchase applies its own per-type checks to
                            // each.
                            queryProductThen("subs", purchase.i(), () -> handleSubsPurchase(purchase));
                        }
                        if (AccountUtil.checkOrder(checkString)) {
                            queryProductThen("inapp", purchase.i(), () -> handleInAppPurchase(purchase));
                        }
                    } else {
                        processPurchase(purchase, type, true, true, false);
                    }
                } else if (purchase.f() == Purchase.PurchaseState.PENDING) {
                    // For a pending purchase, reason and serverCode both carry the response code,
                    // which is OK here, and the param is null.
                    onPayFailed(null, billingResult.b(), billingResult.b(), billingResult.a());
                }
            }
        } else {
            // payType is whatever launchBillingFlow stored last. Before any flow it is null, and
            // nothing is reported.
            if ("subs".equals(payType)) {
                boolean isRestore = isRestoring;
                PayLogger.log("SDK购买回调" + isRestore + ";code为" + billingResult.b());
                // During a restore, ITEM_ALREADY_OWNED triggers a restore of the stored product
                // with onCancelSwitch true. That lets processPurchase skip its subscription
                // account check and its j() check; the failure is still reported afterwards.
                if (billingResult.b() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && isRestore) {
                    restorePurchases(payType, skuId, true);
                }
                onPayFailed(null, billingResult.b(), billingResult.b(), billingResult.a());
            } else if ("inapp".equals(payType)) {
                onPayFailed(null, billingResult.b(), billingResult.b(), billingResult.a());
            }
        }
    }

    public void handleSubsPurchase(Purchase purchase) {
        processPurchase(purchase, "subs", true, true, false);
    }

    /**
     * Queries one product id of the given type and runs the action only when the lookup's listener
     * reports success.
     */
    private void queryProductThen(String skuType, String skuId, final Runnable runnable) {
        List<String> list = new ArrayList<>();
        list.add(skuId);
        QueryProductCall.Builder builder = new QueryProductCall.Builder();
        builder.setQueryParam(buildQueryParam(skuType, list));
        builder.setListener((param, success, result) -> {
            if (success) {
                runnable.run();
            }
        });
        QueryProductCall productCall = builder.build();
        productCall.start();
    }

    /**
     * Looks through current purchases of the normalized type for PURCHASED entries whose id equals
     * skuId, and processes each without firing onPayResult. If none match, including when skuId is
     * empty or the list is null, a -101 failure is reported with a param whose resumePurchase is
     * 1.
     */
    private void restorePurchases(String type, String skuId, boolean onCancelSwitch) {
        PayLogger.log("从谷歌商店，查询已经购买过的商品，查询类型 " + type);
        String realType = PayFormatUtilForGP.normalizeSkuType(type);
        Purchase.PurchasesResult purchasesResult = billingClient.a(realType);
        List<Purchase> purchases = purchasesResult.a();
        boolean isFinished = false;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null
                        && purchase.f() == Purchase.PurchaseState.PURCHASED
                        && !TextUtils.isEmpty(skuId)
                        && skuId.equals(purchase.i())) {
                    isFinished = true;
                    processPurchase(purchase, realType, false, false, onCancelSwitch);
                }
            }
        }
        if (!isFinished) {
            onPayFailed(buildPayParamWithQuantity(type, skuId, 1), -101, 0, "恢复购买失败");
        }
    }

    /**
     * Param carrying only company, type and product id; resumePurchase keeps whatever default the
     * builder has.
     */
    private PayParam buildPayParam(String type, String skuId) {
        PayParam.Builder builder = new PayParam.Builder();
        builder.setCompany(PayCompany.GOOGLE);
        builder.setPayType(type);
        builder.setProductId(skuId);
        return builder.build();
    }

    /**
     * The quantity is stored as the resumePurchase flag. This is how the PayCache count read in
     * processPurchase, 1 for a restore and 0 otherwise, travels back to the listener.
     */
    private PayParam buildPayParamWithQuantity(String type, String skuId, int quantity) {
        PayParam.Builder builder = new PayParam.Builder();
        builder.setCompany(PayCompany.GOOGLE);
        builder.setPayType(type);
        builder.setProductId(skuId);
        builder.setResumePurchase(quantity);
        return builder.build();
    }

    /**
     * No company id is set here, unlike the query built in enqueuePay.
     */
    private QueryProductParam buildQueryParam(String type, List<String> skuIds) {
        QueryProductParam.Builder builder = new QueryProductParam.Builder();
        builder.setSkuType(type);
        builder.setSkus(skuIds);
        return builder.build();
    }


    /**
     * Turns a purchased order into a server report. onPayResult fires first when asked, before any
     * check can reject the purchase. The PayCache entry written by startPay marks a restore with
     * 1. Restores and onCancelSwitch calls skip the subscription account check. In-app orders must
     * pass AccountUtil.checkOrder every time. A true j() ends processing unless this is a restore
     * or onCancelSwitch is set. Purchases that get through are reported via PayServer.reportAck,
     * continuing in onAckResult.
     */
    private void processPurchase(Purchase purchase, String type, boolean checkAck, boolean fireCallbacks, boolean onCancelSwitch) {
        if (purchase == null || TextUtils.isEmpty(type)) {
            return;
        }
        if (purchase.f() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        String accoundInformation = purchase.a() != null ? purchase.a().a() : "";
        if (fireCallbacks) {
            onPayResult(buildPayParam(type, purchase.i()), purchase);
        }
        // Example: startPay stored 1 for a restore of a "subs" product, so quantity is 1 here and
        // both the account check and the j() check are skipped. A normal purchase stored 0 and
        // goes through both.
        int quantity = PayCache.INSTANCE.getCount(PayCompany.GOOGLE.getId(), type, purchase.i());

        // 订阅商品且非恢复购买时，账户信息校验不通过则不处理
        if ("subs".equals(type) && !(quantity == 1 || onCancelSwitch)) {
            if (!AccountUtil.checkOrder(accoundInformation)) {
                return;
            }
        }

        if ("inapp".equals(type) && !AccountUtil.checkOrder(accoundInformation)) {
            return;
        }

        if (purchase.j() && quantity != 1 && !onCancelSwitch) {
            return;
        }
        PayLogger.log("1.Google购买处理完毕");
        // The cached restore flag rides along in the ack model's quantity slot.
        AckModel ackModel = ParseDataUtil.toAckModel(purchase, quantity, type);

        PayServer.reportAck(ackModel, (success, rspModel) -> onAckResult(ackModel, type, purchase, quantity, success, rspModel));
    }

    /**
     * Handles the server reply. The PayCache entry is reset to 0 so a later purchase of the same
     * product is not taken for a restore. Game-center orders finish without a GoogleAckModel and
     * are acknowledged here only when the server reported success; on failure the order id is
     * cleared and the server code kept. Other orders finish with the restore flag and a
     * GoogleAckModel, and no acknowledgement happens in this method.
     */
    public void onAckResult(AckModel ackModel, String skuType, Purchase purchase, int quantity, Boolean success, RspModel rspModel) {
        PayCenterData payCenterData = new PayCenterData();
        if (rspModel.data != null) {
            payCenterData.setPcOrderId(((AckRspModel) rspModel.data).pc_order_id);
            payCenterData.setCode(rspModel.code);
        }

        GoogleAckModel ackModel2 = new GoogleAckModel(ackModel._payType,
                ackModel.purchase_token,
                ackModel.product_id
        );

        PayCache.INSTANCE.store(PayCompany.GOOGLE.getId(), skuType, purchase.i(), 0);
        if (AccountUtil.isGameCenterOrderFormat(purchase.a().a())) {
            if (success) {
                onPayFinished(buildPayParam(skuType, purchase.i()), success, payCenterData, null);
                PayLogger.log("游戏中心订单，直接向Google确认");
                // acknowledgePurchase takes the product id third and uses it only in its log
                // messages.
                acknowledgePurchase(ackModel._payType, ackModel.purchase_token, ackModel.product_id);
            } else {
                PayLogger.log("游戏中心订单，有误，执行失败");
                payCenterData.setPcOrderId(null);
                payCenterData.setCode(rspModel.code);
                onPayFinished(buildPayParam(skuType, purchase.i()), success, payCenterData, null);
            }
        } else {
            onPayFinished(buildPayParamWithQuantity(ackModel._payType,
                    ackModel.product_id,
                    quantity), success, payCenterData, ackModel2);
        }
    }

    /**
     * Null details are ignored. Otherwise they are stored under the key built from c() and b(),
     * the same parts getSkuDetails takes as type and id.
     */
    private void cacheSkuDetails(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return;
        }
        String key = PayFormatUtilForGP.buildSkuString(skuDetails.c(), skuDetails.b());
        skuDetailsCache.put(key, skuDetails);
    }


    /**
     * Consumes in-app purchases and acknowledges subscriptions by token. Outcomes are only logged,
     * with no retry or callback, and any other type is ignored.
     */
    private void acknowledgePurchase(String type, final String ackToken, final String productId) {
        if ("inapp".equals(type)) {
            final String debugMessage = "消耗内购商品 " + productId + " 发起进行 Google Play 消耗中...";
            PayLogger.log(debugMessage + "");
            ConsumeParams.Builder builder = ConsumeParams.b();
            builder.a(ackToken);
            ConsumeParams consumeParams = builder.a();
            billingClient.a(consumeParams,
                    new ConsumeResponseListener() {
                        @Override
                        public void a(@androidx.annotation.NonNull BillingResult billingResult,
                                      @androidx.annotation.NonNull String purchaseToken) {
                            if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                                PayLogger.log("Google Play 确认内购成功 " + productId);
                            } else {
                                PayLogger.log("Google Play 确认内购失败 " + productId + ", code = " + billingResult.b());
                            }
                        }
                    });
        } else if ("subs".equals(type)) {
            final String debugMessage = "确认订阅 " + productId + " 发起进行 Google Play 确认中...";
            PayLogger.log(debugMessage + "");
            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.b();
            builder.a(ackToken);
            AcknowledgePurchaseParams acknowledgePurchaseParams = builder.a();
            billingClient.a(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void a(@androidx.annotation.NonNull BillingResult billingResult) {
                            if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                                PayLogger.log("Google Play 确认订阅成功 " + productId);
                            } else {
                                PayLogger.log("Google Play 确认订阅失败 " + productId + ", code = " + billingResult.b());
                            }
                        }
                    });
        }
    }

    /**
     * Stores the resume flag under the product before anything else, so processPurchase can read
     * it when the purchase comes back. A restore (flag 1) searches existing purchases instead of
     * opening the billing flow. A normal purchase launches the flow only while the call's activity
     * is not finishing; a finishing activity gets no callback.
     */
    private void startPay(final PayCall payCall, @androidx.annotation.NonNull SkuDetails skuDetails) {
        // 恢复购买，1，正常购买，0
        int resumePurchase = payCall.getPayParam().getResumePurchase();
        PayCache.INSTANCE.store(
                PayCompany.GOOGLE.getId(),
                payCall.getPayParam().getPayType(),
                skuDetails.b(),
                resumePurchase
        );

        IPayListener listener = payCall.getListener();
        // Set for every started pay, so a normal purchase clears the flag left by an earlier
        // restore.
        isRestoring = resumePurchase == 1;
        if (resumePurchase == 1) {
            restorePurchases(payCall.getPayParam().getPayType(),
                    skuDetails.b(),
                    false
            );
        } else {
            if (!payCall.getActivity().isFinishing()) {
                launchBillingFlow(skuDetails.c(), skuDetails.b(), payCall.getPayToken(), payCall.getActivity(), listener);
            }
        }
    }

    /**
     * Ids of purchases in the PURCHASED state for the normalized type. Returns an empty list, not
     * null, when the result list is null.
     */
    @androidx.annotation.NonNull
    private List<String> queryOwnedSkus(String skuType) {
        PayLogger.log("从谷歌商店，查询已经购买过的商品，查询类型 " + skuType);
        String realType = PayFormatUtilForGP.normalizeSkuType(skuType);
        Purchase.PurchasesResult purchasesResult = billingClient.a(realType);
        List<Purchase> purchases = purchasesResult.a();
        List<String> skuIds = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null) {
                    if (purchase.f() == Purchase.PurchaseState.PURCHASED) {
                        skuIds.add(purchase.i());
                    }
                }
            }
        }
        return skuIds;
    }

    /**
     * Re-reads the details from the cache and gives up with only a log line if they are missing.
     * payType and skuId are recorded before launching so onPurchaseResult can report failures for
     * this flow.
     */
    private void launchBillingFlow(String skuType, String skuId, String productToken, Activity activity, IPayListener listener) {
        SkuDetails skuDetails = getSkuDetails(skuType, skuId);
        if (skuDetails == null) {
            PayLogger.log("谷歌支付，无法查询到商品信息 sku = " + skuId + ", type = " + skuType);
            return;
        }
        this.payType = skuType;
        this.skuId = skuId;
        BillingFlowParams.Builder builder = BillingFlowParams.i();
        builder.a(skuDetails);
        builder.a(productToken);
        BillingFlowParams billingFlowParams = builder.a();
        // The billing call sits inside the log expression, so its response code is only logged.
        // Any change to this log line must keep the call.
        PayLogger.log("谷歌支付，调起支付界面，返回码 "
                + billingClient.a(activity, billingFlowParams).b()
                + ", 含义见 BillingClient.BillingResponseCode");
    }

    /**
     * These three callbacks only forward to PayCenterHelper. This client's own failures, including
     * connection errors, also go out through onPayFailed.
     */
    @Override
    public void onPayResult(PayParam param, Object object) {
        PayCenterHelper.getInstance().onPayResult(param, object);
    }

    @Override
    public void onPayFailed(PayParam param, int reason, int serverCode, String message) {
        PayCenterHelper.getInstance().onPayFailed(param, reason, serverCode, message);
    }

    @Override
    public void onPayFinished(PayParam param, boolean success, PayCenterData data, GoogleAckModel model) {
        PayCenterHelper.getInstance().onPayFinished(param, success, data, model);
    }

    /**
     * Owns the connection life cycle and the order of work. It connects once, queues product
     * queries until connected, holds one pay call until its product details are cached, then
     * flushes. It shares the outer caches, handler and callbacks.
     */
    private class TaskManager {
        /**
         * connecting blocks overlapping attempts and connected skips reconnects. The disconnect
         * handler clears both so the next connect() can start again.
         */
        private boolean connecting = false;
        private boolean connected = false;
        /**
         * Posted 5000 ms after a disconnect or failed setup. connect() removes any pending copy
         * first, so at most one retry waits at a time.
         */
        private final Runnable reconnectTask = new Runnable() {
            @Override
            public void run() {
                connect();
            }
        };
        private BillingClient billingClient;
        private final ArrayList<QueryProductCall> queryQueue = new ArrayList<>();
        /**
         * Only one pay call waits at a time. A newer call replaces it, and the replaced call gets
         * no callback from here.
         */
        private PayCall pendingCall;

        /**
         * Drops the pending call if its activity is finishing; otherwise starts it once its
         * details are cached. Without details it stays pending until the next query response or
         * flush.
         */
        private void processPendingCall() {
            if (pendingCall != null
                    && pendingCall.getActivity().isFinishing()) {
                pendingCall = null;
            }
            if (pendingCall != null) {
                SkuDetails skuDetails = getSkuDetailsForCall(pendingCall);
                PayLogger.log("等待的支付任务，开始处理，商品信息 = " + skuDetails);
                if (skuDetails != null) {
                    startPay(pendingCall, skuDetails);
                    pendingCall = null;
                }
            } else {
                PayLogger.log("暂无等待的支付任务");
            }
        }

        /**
         * Rejects a null client with a RuntimeException, then starts connecting right away.
         */
        private TaskManager(BillingClient billingClient) {
            this.billingClient = billingClient;
            if (this.billingClient == null) {
                throw new RuntimeException(" GooglePayStateManager 初始化，参数 billingClient 不能为空");
            }
            connect();
        }

        /**
         * Runs once connected: every queued query is sent, the queue is emptied, and the pending
         * pay call is retried.
         */
        public void flushQueue() {
            for (QueryProductCall queryProductCall : queryQueue) {
                if (queryProductCall != null) {
                    querySkuDetails(queryProductCall);
                }
            }
            queryQueue.clear();
            processPendingCall();
        }

        /**
         * Setup completes through the listener, so connected stays false until its OK branch runs.
         * Calls made in the meantime return at the first check.
         */
        public void connect() {
            if (connected || connecting) {
                return;
            }
            connecting = true;
            PayLogger.log("谷歌支付，正在尝试连接 ...");
            mainHandler.removeCallbacks(reconnectTask);
            /* 实现好状态监听并进行通信连接 */
            billingClient.a(new BillingClientStateListener() {

                @Override
                public void a(BillingResult billingResult) {
                    // Repair runs before the flags are set and before queued work is flushed.
                    if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                        repairPurchases();
                        PayLogger.log("谷歌支付，连接成功，允许支付了");
                        connected = true;
                        connecting = false;
                        flushQueue();
                    } else {
                        // 支付结果走错误码
                        onPayFailed(null, -1, billingResult.b(), "谷歌支付，连接失败 msg = " + billingResult.a());
                        // The setup failure is reported with reason -1 and the billing code. It is
                        // then passed to the disconnect handler below, which schedules the retry.
                        PayLogger.log("谷歌支付，连接失败， 5 秒后自动重试。code = " + billingResult.b()
                                + ", msg = " + billingResult.a()
                                + ". 建议清楚谷歌商店和谷歌服务的本地数据，再重试");
                        a();
                    }
                }

                /**
                 * Billing 服务断开，5 秒后重新连接
                 */
                @Override
                public void a() {
                    // Clearing both flags lets the delayed reconnectTask get past connect()'s
                    // guard.
                    connected = false;
                    connecting = false;
                    mainHandler.postDelayed(reconnectTask, 5000L);
                }
            });

        }

        /**
         * Null calls and calls whose activity is finishing are ignored, though a connection is
         * still attempted. Without a connection, the listener is told of failure with -1 and
         * in-app calls stop there; subscription calls go on so they can wait as the pending call.
         * A call whose details are not cached queues a single-id query and becomes pending.
         */
        public void enqueuePay(PayCall payTask) {
            if (payTask != null && !payTask.getActivity().isFinishing()) {
                if (!connected) {
                    if (payTask.getListener() != null) {
                        payTask.getListener().onPayFailed(
                                null, -1, -1, "谷歌支付，连接失败 "
                        );
                    }
                    if ("inapp".equals(payTask.getPayParam().getPayType())) {
                        return;
                    }
                }

                String skuId = resolveSkuId(payTask);

                // A restore with no product id fails with -101 and does not become pending.
                if (payTask.getPayParam().getResumePurchase() == 1 && TextUtils.isEmpty(skuId)) {
                    if (payTask.getListener() != null) {
                        payTask.getListener().onPayFailed(payTask.getPayParam(), -101, 0, "恢复购买为找到商品 id，可能是恢复购买策略有问题，或者应用商店无历史订阅商品");
                    }
                    connect();
                    return;
                }
                // The cache lookup uses the normalized type, while the query below is built with
                // the raw pay type and the Google company id.
                String realType = PayFormatUtilForGP.normalizeSkuType(payTask.getPayParam().getPayType());
                SkuDetails skuDetails = getSkuDetails(realType, skuId);
                if (skuDetails == null) {
                    List<String> skuIds = new ArrayList<>();
                    skuIds.add(skuId);
                    QueryProductParam.Builder paramBuilder = new QueryProductParam.Builder();
                    paramBuilder.setSkuType(payTask.getPayParam().getPayType());
                    paramBuilder.setCompanyId(PayCompany.GOOGLE.getId());
                    paramBuilder.setSkus(skuIds);
                    QueryProductParam param = paramBuilder.build();
                    QueryProductCall.Builder callBuilder = new QueryProductCall.Builder();
                    callBuilder.setQueryParam(param);
                    enqueueQuery(callBuilder.build());
                    // The query response calls processPendingCall, which starts this call once its
                    // details are cached.
                    pendingCall = payTask;
                } else {
                    if (connected) {
                        startPay(payTask, skuDetails);
                        pendingCall = null;
                    } else {
                        pendingCall = payTask;
                    }
                }

            }
            // Starts a connection when none exists or is in progress; otherwise returns at once.
            connect();
        }

        /**
         * 查询商品信息，缓存结果并记录商品所属类型
         */
        private void querySkuDetails(QueryProductCall queryProductCall) {
            // Creates the id set for the queried type up front, so the type appears in skuTypeMap
            // even before any id is known for it.
            Set<String> skuSet = skuTypeMap.get(queryProductCall.getQueryParam().getSkuType());
            if (skuSet == null) {
                skuSet = new HashSet<>();
                skuTypeMap.put(queryProductCall.getQueryParam().getSkuType(), skuSet);
            }
            List<String> skuIds = new ArrayList<>(queryProductCall.getQueryParam().getSkus());
            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.c();
            skuDetailsParamsBuilder.a(skuIds);
            skuDetailsParamsBuilder.a(queryProductCall.getQueryParam().getSkuType());
            SkuDetailsParams skuDetailsParams = skuDetailsParamsBuilder.a();

            billingClient.a(
                    skuDetailsParams,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void a(BillingResult billingResult,
                                      List<SkuDetails> skuDetailsList) {
                            // Success needs an OK code and at least one detail. An OK with an
                            // empty list still runs processPendingCall but counts as a failure and
                            // reports -102.
                            int responseCode = billingResult.b();
                            boolean success = false;
                            if (responseCode == BillingClient.BillingResponseCode.OK
                                    && skuDetailsList != null) {
                                if (skuDetailsList.size() > 0) {
                                    success = true;
                                }
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    cacheSkuDetails(skuDetails);
                                    // Each returned id is filed under skuDetails.c(), the value
                                    // also used as the type part of the cache key. This is what
                                    // lets findTypeOfSku type later purchases.
                                    Set<String> skuIds = skuTypeMap.get(skuDetails.c());
                                    if (skuIds == null) {
                                        skuIds = new HashSet<>();
                                        skuTypeMap.put(skuDetails.c(), skuIds);
                                    }
                                    skuIds.add(skuDetails.b());
                                }
                                processPendingCall();
                            }
                            if (!success) {
                                onPayFailed(null, -102, -102, billingResult.a());
                            }
                            // The caller's listener gets the raw list, which may be null when the
                            // response was not OK.
                            if (queryProductCall.getListener() != null) {
                                queryProductCall.getListener().onQueryResult(queryProductCall.getQueryParam(), success, skuDetailsList);
                            }
                            PayLogger.log("谷歌支付，查询商品信息结果" + success + ", type = " + queryProductCall.getQueryParam().getSkuType());
                        }
                    }
            );
        }

        /**
         * connect() goes first. Because setup completes asynchronously, a query made before the
         * connection is ready is queued, and equal calls are queued only once.
         */
        public void enqueueQuery(QueryProductCall queryProductCall) {
            connect();
            if (connected) {
                querySkuDetails(queryProductCall);
            } else {
                if (!queryQueue.contains(queryProductCall)) {
                    queryQueue.add(queryProductCall);
                }
            }
        }
    }

}
