/*
 * Callback that receives either the parsed data or an ApiException.
 */
package app.net;

import com.jalvator.ads.optLib.net.ApiException;

/**
 * 请求回调接口
 */
public interface RequestCallback<T> {
    void onSuccess(T data);

    void onError(ApiException condition);
}
