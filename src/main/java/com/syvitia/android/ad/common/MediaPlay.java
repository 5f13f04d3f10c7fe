/*
 * Builds a SimpleExoPlayer for an HLS URI and binds it to the given PlayerView. It reads through
 * the shared SimpleCache from MediaPreloadUtils with an HTTP fallback, starts playback as soon as
 * the player is ready, and registers the caller's listener. The caller owns the returned player,
 * and nothing here releases it.
 */
package com.syvitia.android.ad.common;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class MediaPlay {
    public static SimpleExoPlayer createPlayer(Context context,PlayerView exoPlayerView,Uri uri, Player.EventListener eventListener){
        // A diagnostic only. It also creates the shared cache if this is the first use.
        Log.e("MediaPreloadUtils","playM3u8 CacheUtil cache " + MediaPreloadUtils.isCached(context,uri.toString()));
        DefaultHttpDataSourceFactory dataSourceFactory =
                new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "AdLib"));

        // Wrapping the HTTP factory in the cache factory means reads are served from, and written
        // into, the same cache that the preload path fills, keyed by URI.
        CacheDataSourceFactory cacheDataSourceFactory=new CacheDataSourceFactory(MediaPreloadUtils.getCache(context),dataSourceFactory);
        HlsMediaSource hlsMediaSource=  new HlsMediaSource.Factory(cacheDataSourceFactory).createMediaSource(uri);
        // Create the player
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        player.prepare(hlsMediaSource);

        exoPlayerView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.addListener(eventListener);
        return player;
    }
}
