/*
 * An OkHttp interceptor that copies each request, adds signing headers, a token and a forwarded
 * address, and passes the copy on. The signer is built once from SdkConfigManager's config in the
 * constructor.
 */
package app.ads.remote;

import android.content.Context;
import android.text.TextUtils;

import app.setting.AppConfig;
import com.syvitia.android.ad.ADHttpBuild;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignInterceptor implements Interceptor {
    public ADHttpBuild signer;

    public String forwardedIp = "";

    /**
     * With no config at construction, signer stays null and this instance never adds the four
     * signing headers.
     */
    public SignInterceptor(Context context, String ip) {
        AppConfig config = SdkConfigManager.getInstance().getSdkConfig();
        if (config != null) {
            signer = new ADHttpBuild(
                    context,
                    config.getAppKey(),
                    config.getLanguage(),
                    config.getProductId(),
                    config.getAppId()
            );
        }
        forwardedIp = ip;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();

        AppConfig config = SdkConfigManager.getInstance().getSdkConfig();
        if (signer != null) {
            builder.addHeader("base", signer.getBase());
            builder.addHeader("timestamp", String.valueOf(signer.getTimestamp()));
            builder.addHeader("nonce", signer.getNonce());
            builder.addHeader("sign", signer.getSign());
        }

        // The token is read per request, so a changed token applies without rebuilding the
        // interceptor; no token is added while config is null.
        String token = config != null ? config.getToken() : null;
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("token", token);
        }
        // A null or empty ip adds no x-forwarded-for header.
        if(!TextUtils.isEmpty(forwardedIp)){
            builder.addHeader("x-forwarded-for", forwardedIp);
        }

        builder.build();
        Request processedRequest = builder.build();
        // Only the copied request goes on; the original request is left unchanged.
        return chain.proceed(processedRequest);
    }
}
