/*
 * Subscribes an RxJava Observable after composing it with ResponseTransformer.bindLifecycle for
 * the given owner. Each emitted item goes to callback.onSuccess, and an error goes to
 * callback.onError once ApiException.handleException has converted it.
 */
package app.net;

import androidx.lifecycle.LifecycleOwner;

import com.jalvator.ads.optLib.net.ApiException;
import com.jalvator.ads.optLib.net.ResponseTransformer;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * 请求辅助类，用于统一处理网络请求
 */
public class RequestHelper {

    /**
     * 订阅网络请求（绑定 LifecycleOwner）
     *
     * @param observable    请求 Observable
     * @param lifecycleOwner 生命周期拥有者
     * @param callback      回调
     * @param <T>           数据类型
     */
    public static <T> void subscribe(
            Observable<T> observable,
            LifecycleOwner lifecycleOwner,
            RequestCallback<T> callback) {

        // The returned Disposable is discarded, so callers cannot cancel the request through this
        // method.
        observable
                .compose(ResponseTransformer.bindLifecycle(lifecycleOwner))
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T data) {
                        // A null callback still subscribes, so the request runs and its result is
                        // dropped.
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (callback != null) {
                            // Every throwable, of any type, is converted before it reaches the
                            // callback.
                            callback.onError(ApiException.handleException(throwable));
                        }
                    }
                });
    }
}
