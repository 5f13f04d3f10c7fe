/*
 * Builds Retrofit service proxies. create makes an OkHttpClient, wraps it in a Retrofit instance
 * with Gson conversion and RxJava2 call adapters, and returns the proxy for the given interface.
 * Every client logs full bodies through AdLog in 1000-character chunks and uses 2 s connect, 120 s
 * write and 60 s read timeouts. An optional interceptor is added ahead of the logger.
 */
package app.net;

import com.jalvator.ads.admanager.log.AdLog;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    /**
     * Each call builds a fresh client and Retrofit instance, with nothing cached. baseUrl must
     * meet Retrofit's rules, such as ending in a slash when it has a path, or build throws.
     */
    public static <T> T create(Class<T> cls, String baseUrl, Interceptor interceptor) {
        OkHttpClient okClient = buildOkHttpClient(interceptor);
        Retrofit retrofit = buildRetrofit(okClient, baseUrl);
        return retrofit.create(cls);
    }

    public static Retrofit buildRetrofit(OkHttpClient client, String baseUrl) {
        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(baseUrl);
        retrofit.client(client);
        retrofit.addConverterFactory(GsonConverterFactory.create());
        retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return retrofit.build();
    }

    public static OkHttpClient buildOkHttpClient(Interceptor interceptor) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Log long messages in chunks of 1000 characters
                int maxLog = 1000;
                // Runs length/1000 + 1 passes. A 2500-character message logs 0–1000, 1000–2000 and
                // 2000–2500; at an exact multiple such as 2000, the last pass has start equal to
                // end and logs an empty string.
                for (int i = 0; i <= message.length() / maxLog; i++) {
                    int start = i * maxLog;
                    int end = (i + 1) * maxLog;
                    // Clamps the final chunk to the message length so substring stays in range.
                    end = end > message.length() ? message.length() : end;
                    AdLog.e("framework", message.substring(start, end));
                }
            }
        });
        // BODY level logs headers and full bodies of every request and response.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        if (interceptor != null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Added first, so the logger sees the request after this interceptor has changed it.
            builder.addInterceptor(interceptor);
            builder.addInterceptor(loggingInterceptor);
            builder.connectTimeout(2, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            return builder.build();
        } else {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(loggingInterceptor);
            builder.connectTimeout(2, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            return builder.build();
        }
    }
}
