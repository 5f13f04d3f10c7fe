package app.net;

import com.jalvator.ads.admanager.log.AdLog;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import r.u_2;
import r.x_2;

import v.m_2;
import v.p.a.g_2;

public class RetrofitFactory {
    /**
     * Each call builds a new client; nothing is cached between calls.
     */
    public static <T> T create(Class<T> cls, String baseUrl, u_2 interceptor) {
        x_2 okClient = buildOkHttpClient(interceptor);
        m_2 retrofit = buildRetrofit(okClient, baseUrl);
        return retrofit.a(cls);
    }

    public static m_2 buildRetrofit(x_2 client, String baseUrl) {
        m_2.b retrofit = new m_2.b();
        retrofit.a(baseUrl);
        retrofit.a(client);
        retrofit.a(g_2.a());
        retrofit.a(v.q.a.a.create());
        return retrofit.a();
    }

    public static x_2 buildOkHttpClient(u_2 interceptor) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Log long messages in chunks of 1000 characters
                int maxLog = 1000;
                // Splits output into 1000-character pieces: a 2500-character message loops three
                // times, logging 0–1000, 1000–2000 and 2000–2500.
                for (int i = 0; i <= message.length() / maxLog; i++) {
                    int start = i * maxLog;
                    int end = (i + 1) * maxLog;
                    end = end > message.length() ? message.length() : end;
                    AdLog.e("framework", message.substring(start, end));
                }
            }
        });
        // BODY level logs headers and full request and response bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // The branches differ only in whether the caller's interceptor is added ahead of the
        // logging one; both set the same 2, 120 and 60 second timeouts.
        if (interceptor != null) {
            x_2.b builder = new x_2.b();
            builder.a(interceptor);
            builder.a(loggingInterceptor);
            builder.a(2, TimeUnit.SECONDS);
            builder.c(120, TimeUnit.SECONDS);
            builder.b(60, TimeUnit.SECONDS);
            return builder.a();
        } else {
            x_2.b builder = new x_2.b();
            builder.a(loggingInterceptor);
            builder.a(2, TimeUnit.SECONDS);
            builder.c(120, TimeUnit.SECONDS);
            builder.b(60, TimeUnit.SECONDS);
            return builder.a();
        }
    }
}
