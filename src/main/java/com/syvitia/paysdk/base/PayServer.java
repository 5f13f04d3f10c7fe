/*
 * Reports a purchase acknowledgement to the pay centre server through
 * Api.pay().ackIggAboutGooglePay, using RxJava, with the work on the io scheduler and the result
 * on the main thread. One RetryWithFunction counter, allowing 3 attempts in total, is shared by
 * two limits: resending after response code 20001, delayed by one second and handled in two
 * chained stages, and retryWhen resubscription on errors. The subscriber maps code 0 to true and
 * any other code to false, and it turns an error into a synthetic response with code -123 before
 * calling the callback.
 */
package com.syvitia.paysdk.base;

import com.syvitia.paysdk.core.api.Api;
import com.syvitia.paysdk.core.model.AckModel;
import com.syvitia.paysdk.core.model.AckRspModel;
import com.syvitia.paysdk.core.model.RspModel;
import com.syvitia.paysdk.util.IggCallback2;
import com.syvitia.paysdk.util.PayLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PayServer {

    /**
     * 向支付中心上报询问用户是否有权益
     */
    public static void reportAck(AckModel ackInfo, IggCallback2<Boolean, RspModel<AckRspModel>> callback) {
        // A null ackInfo returns without calling the callback.
        if (ackInfo == null) {
            return;
        }
        PayLogger.log("2.主分支 向支付中心确认权益 ackAboutGooglePay");

        // The counter starts at 1 with a maximum of 3, so canRetry holds at counts 1 and 2. That
        // allows at most two extra requests, shared between code retries and error retries.
        RetryWithFunction retryWithFunction = new RetryWithFunction(3);
        // 上报权益
        Api.pay().ackIggAboutGooglePay(ackInfo)
                .a(new Function<RspModel<AckRspModel>, ObservableSource<RspModel<AckRspModel>>>() {
                    @Override
                    public ObservableSource<RspModel<AckRspModel>> apply(@NonNull RspModel<AckRspModel> ackRspModelRspModel) {
                        if (ackRspModelRspModel != null) {
                            // Code 20001 triggers a delayed resend while budget remains. Once the
                            // budget is used up, the 20001 response passes through, so onNext
                            // reports it as a failure.
                            if (ackRspModelRspModel.code == 20001) {
                                if (retryWithFunction.canRetry()) {
                                    retryWithFunction.nextAttempt();
                                    PayLogger.log("向  ACME 支付中心上报, 服务器内部错误，重试 ");
                                    return Api.pay().ackIggAboutGooglePay(ackInfo).a(1L, TimeUnit.SECONDS);
                                }
                            }
                        }
                        return Observable.b(ackRspModelRspModel);
                    }
                }).a(new Function<RspModel<AckRspModel>, ObservableSource<RspModel<AckRspModel>>>() {
            @Override
            public ObservableSource<RspModel<AckRspModel>> apply(@NonNull RspModel<AckRspModel> ackRspModelRspModel) {
                if (ackRspModelRspModel != null) {
                    if (ackRspModelRspModel.code == 20001) {
                        if (retryWithFunction.canRetry()) {
                            retryWithFunction.nextAttempt();
                            PayLogger.log("向  ACME 支付中心上报, 支付中心内部错误，重试 ");
                            return Api.pay().ackIggAboutGooglePay(ackInfo).a(1L, TimeUnit.SECONDS);
                        }
                    }
                }
                return Observable.b(ackRspModelRspModel);
            }
        }).retryWhen(retryWithFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RspModel<AckRspModel>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull RspModel<AckRspModel> resultModelObss) {
                        // Only code 0 counts as success; every other server code is reported as
                        // false, together with the response.
                        boolean result = resultModelObss.code == 0;
                        if (result) {
                            PayLogger.log("谷歌支付，购买" + ackInfo.product_id + " 成功后，向 ACME 支付中心上报成功");
                        } else {
                            PayLogger.log("谷歌支付，购买" + ackInfo.product_id + " 成功后，向 ACME 支付中心上报失败 code = " + resultModelObss.code);
                        }
                        // The callback is not null-checked, so it must be supplied.
                        callback.onResult(result, resultModelObss);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        PayLogger.log("谷歌支付，购买" + ackInfo.product_id + " 成功后，向  ACME 支付中心上报失败. " + e.getMessage());

                        // Code -123 lets the callback tell a transport error apart from a code the
                        // server returned.
                        RspModel<AckRspModel> resultModelObss = new RspModel<>();
                        resultModelObss.code = -123;
                        callback.onResult(false, resultModelObss);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Used as the retryWhen handler and also as the attempt counter for the code retries. Its
     * methods lock on the instance because the stages can run on different threads.
     */
    static class RetryWithFunction implements Function<Observable<? extends Throwable>, Observable<?>> {
        private final int maxAttempts;
        private volatile int attemptCount;

        public RetryWithFunction(int maxAttempts) {
            this.maxAttempts = maxAttempts;
            // The count starts at 1 to account for the initial request.
            this.attemptCount = 1;
        }

        public int nextAttempt() {
            synchronized (this) {
                return ++attemptCount;
            }
        }

        public boolean canRetry() {
            synchronized (this) {
                return attemptCount < maxAttempts;
            }
        }


        @Override
        public Observable<?> apply(Observable<? extends Throwable> observable) {
            return observable.a(new RetryErrorHandler(this));
        }

        public ObservableSource handleError(Throwable exception) {
            // While budget remains, this increments the count and returns an observable carrying
            // the new count as text. Otherwise it returns one built from the original exception.
            if (canRetry()) { // 检查是否还可以继续重试
                PayLogger.log("向  ACME 服务端上报, 网络问题，重试 ");
                return Observable.b(String.valueOf(nextAttempt()));
            } else {
                return Observable.a(exception);
            }
        }
    }
}
