/*
 * Lazily builds one shared OkHttpClient whose dispatcher runs on a thread pool owned by this
 * class, with a response cache in the app cache directory. Both the executor and the client use
 * double-checked locking on the class with volatile fields. newClientBuilder derives variants that
 * share this dispatcher and cache.
 */
package com.cylerix.android.keepsafe.util;

import com.pelrivik.android.base.BaseApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OkHttpUtil {

    private static volatile OkHttpClient client;

    /**
     * Rebuilds the pool if it was shut down. Because the LinkedBlockingQueue is unbounded,
     * ThreadPoolExecutor never grows past its single core thread, so dispatched calls run one at a
     * time.
     */
    public static ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            synchronized (OkHttpUtil.class) {
                if (executor == null || executor.isShutdown()) {
                    executor = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                }
            }
        }
        return executor;
    }

    private static volatile ExecutorService executor;

    public static OkHttpClient.Builder newClientBuilder() {
        return getClient().newBuilder();
    }

    /**
     * The dispatcher is built from getExecutor, so the client is tied to whichever pool exists at
     * that moment.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (OkHttpUtil.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    Dispatcher dispatcher = new Dispatcher(getExecutor());
                    builder.dispatcher(dispatcher);
                    builder.cache(createCache());
                    client = builder.build();
                }
            }
        }
        return client;
    }

    /**
     * Builds a new Cache on each call, limited to 10 * 1024 * 1024 = 10,485,760 bytes in the
     * context's cache directory.
     */
    public static Cache createCache() {
        return new Cache(BaseApp.getInstance().getContext().getCacheDir(), 10 * 1024 * 1024);
    }

}
