/*
 * Keeps one process-wide SimpleCache with least-recently-used eviction, created lazily by getCache
 * and shared with MediaPlay. cacheVideo downloads a URL into that cache on the calling thread and
 * reports progress to a CacheProgressListener. preloadVideo starts a new thread for each request.
 * Images go to Glide's disk cache instead, and isCached checks the start of a cached entry.
 */
package com.syvitia.android.ad.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;

public class MediaPreloadUtils{
    /**
     * Held for the life of the process. A SimpleCache locks its folder, so a second instance on
     * the same directory would fail, which is why every path goes through getCache.
     */
    private static SimpleCache cache;

    // Downloads the video at url into the shared cache
    static void cacheVideo(String url, Context context){
        // The whole resource is requested as one DataSpec of unbounded length. The default key
        // factory keys it by the URI string, the same key that isCached looks up.
        DataSpec dataSpec = new DataSpec(Uri.parse(url));
        CacheKeyFactory cacheKeyFactory = CacheUtil.DEFAULT_CACHE_KEY_FACTORY;
        try {
            getCache(context);
            DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "AdLib"));
            // CacheUtil.cache blocks until the range is cached or a failure occurs, so it must run
            // off the main thread. The null last argument means there is no cancellation flag.
            CacheUtil.cache(dataSpec, getCache(context), cacheKeyFactory, dataSourceFactory.createDataSource(), new CacheProgressListener(url), null);
            Log.e("MediaPreloadUtils","CacheUtil cache ");
        } catch (IOException e) {
            // Every failure, including interruption, is only printed, so the caller cannot tell
            // whether the download finished.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent preload threads and the player all receive the one instance.
     */
    public static synchronized SimpleCache getCache(Context context){
        if(cache==null){
            File cacheDir = getCacheDir(context);
            ExoDatabaseProvider exoDatabaseProvider=new ExoDatabaseProvider(context);
            Log.e("MediaPreloadUtils","cacheFile = " + cacheDir);
            // The limit is (50 + 40) MiB = 94,371,840 bytes. The directory is fixed at first
            // creation, so permission granted later does not move it.
            cache=new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor((50 + 40) * 1024 * 1024),exoDatabaseProvider);
        }
        return cache;
    }
    public static void preloadVideo(Context context, String url){
        // A null context or an empty or null URL is ignored silently.
        if (context == null) return;
        if(TextUtils.isEmpty(url)) return;
      // Each call starts a new thread, with no pool and no check for a URL that is already
      // loading.
      new Thread(new PreloadRunnable(url, context)).start();
    }

    public static void preloadImage(Context context, String url) {
       // DiskCacheStrategy.DATA stores the original downloaded bytes, and preload() fetches them
       // without a display target.
       Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).preload();
    }

    static void logProgress(String url, long requestLength, long bytesCached, long newBytesCached){
        double cached = bytesCached;
        double total = requestLength;
        // With 512,000 of 1,024,000 bytes cached, the percentage is 50.0. Double division does not
        // throw, so a requestLength of 0 logs NaN or Infinity.
        Log.e("MediaPreloadUtils","videoUri:" + url + "   requestLength = " + requestLength + "   bytesCached = " + bytesCached
                + "  newBytesCached = " + newBytesCached + "  downloadPercentage = " + cached * 100.0 / total);
    }

    private static File getCacheDir(Context context){
        File cacheFile;

        //view filePath，filePath like:/sdcard/Android/data/包名/cache/video/
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && context.getExternalCacheDir() != null) {
            cacheFile = new File(context.getExternalCacheDir().getAbsolutePath() , "video");
        } else {
            //sd卡不是MOUNTED状态或者没有读写sd卡的权限
            cacheFile = new File(context.getCacheDir().getAbsolutePath() , "video");
        }
        return cacheFile;
    }

    public static boolean isCached(Context context,String url){
        // Returns true only when the first 3 bytes under that key are cached, so a partly cached
        // file also counts.
        return getCache(context).isCached(url,0,3);
    }
}
