/*
 * Downloads a URL into a local file asynchronously with OkHttp, and can resume from the file's
 * current size by sending a Range header. download checks the request and picks a client through
 * buildClient. startDownload then enqueues a call whose callback streams the body to disk and
 * calls the listener's onResponse, then onProgress, then onFinish. A static map from tag to call,
 * locked on itself, is shared by startDownload, notifyFinished and cancelDownload. A repeated tag
 * gets back the existing uncanceled call, and a 416 reply re-requests the whole file under the
 * same tag.
 */
package com.cylerix.android.keepsafe.util;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.syvitia.common.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class OkHttpDownloadKit {

    /**
     * Callbacks run on the thread that delivers the OkHttp callback, not on the caller's thread.
     */
    public interface IDownloadListener<T> {

        /**
         * rangeStart is the start byte parsed from Content-Range, or 0 when no range was asked for
         * or the server sent none. Returning false cancels the call and closes the response before
         * any byte is written, and onFinish is then not called.
         */
        boolean onResponse(DownloadRequest<T> request, long rangeStart, long contentLength);

        /**
         * progress is an absolute position in the file, not a count for this session. For example,
         * resuming a 1000-byte file with 500 bytes left gives contentLength 1500 and progressStart
         * 1000, and progress climbs from above 1000 up to 1500.
         */
        void onProgress(DownloadRequest<T> request, long contentLength, long progressStart, long progress);

        /**
         * success is true only when the body was read to its end and the file was flushed and
         * closed without error. isCanceled comes from the call itself.
         */
        void onFinish(DownloadRequest<T> request, boolean success, Throwable error, boolean isCanceled);
    }

    /**
     * Lets a subclass implement only progress and finish, because it always accepts the response.
     */
    public static abstract class SimpleDownloadListener<T> implements IDownloadListener<T> {
        @Override
        public boolean onResponse(DownloadRequest<T> request, long rangeStart, long contentLength) {
            return true;
        }
    }

    /**
     * url, file and tag must be set or the download is refused. Setting overwrite to false turns
     * on resume from the existing file size. A timeout is in milliseconds, and -1 keeps the shared
     * client's value.
     */
    public static class DownloadRequest<T> {
        public String url;
        public File file;
        public String tag;
        public boolean overwrite = true;
        public long readTimeout = -1;
        public long connectTimeout = -1;
    }

    /**
     * Holds the current call for each tag; every access synchronizes on this map.
     */
    private static final ArrayMap<String, Call> downloadCalls = new ArrayMap<>(); // tag -> call

    /**
     * Setting either timeout makes a client derived from the shared one, so it keeps its
     * dispatcher and cache and overrides only the values that are set. With neither set, the
     * shared client is returned.
     */
    private static <T> OkHttpClient buildClient(DownloadRequest<T> request) {
        OkHttpClient client;
        if (request.connectTimeout != -1 || request.readTimeout != -1) {
            OkHttpClient.Builder clientBuilder = OkHttpUtil.newClientBuilder();
            if (request.connectTimeout != -1) {
                clientBuilder.connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS);
            }
            if (request.readTimeout != -1) {
                clientBuilder.readTimeout(request.readTimeout, TimeUnit.MILLISECONDS);
            }
            client = clientBuilder.build();
        } else {
            client = OkHttpUtil.getClient();
        }
        return client;
    }

    /**
     * Worked example: "bytes 1000-1999/2000" loses its first five characters, becomes
     * "1000-1999/2000", and yields 1000. A null or empty header, a header without "bytes" or
     * without a dash, or a start that isn't a number all yield 0.
     */
    private static long parseRangeStart(String contentRange) {
        long start = 0;
        if (!TextUtils.isEmpty(contentRange)) {
            int _start = contentRange.indexOf("bytes");
            if (_start != -1) {
                contentRange = contentRange.substring(5).trim();
                _start = contentRange.indexOf('-');
                if (_start != -1) {
                    try {
                        start = Long.parseLong(contentRange.substring(0, _start));
                    } catch (Exception e) {}
                }
            }
        }
        return start;
    }

    private static <T> boolean isRequestValid(DownloadRequest<T> request) {
        return request != null && !TextUtils.isEmpty(request.url) && !TextUtils.isEmpty(request.tag) && request.file != null;
    }

    /**
     * Returns null for an invalid request. Otherwise it returns the newly enqueued call, or the
     * call already running for the same tag.
     */
    public static <T> Call download(final DownloadRequest<T> request, final IDownloadListener<T> listener) {
        if (!isRequestValid(request)) {
            return null;
        }
        OkHttpClient client = buildClient(request);
        return startDownload(request, client, listener);
    }

    private static <T> Call startDownload(final DownloadRequest<T> request, final OkHttpClient client, final IDownloadListener<T> listener) {
        if (client == null || !isRequestValid(request)) {
            return null;
        }
        Call call = null;
        Call existingCall = null;
        try {
            synchronized (downloadCalls) {
                existingCall = downloadCalls.get(request.tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A tag whose call is still live is not downloaded twice; the caller gets the running call
        // instead.
        if (existingCall != null && !existingCall.isCanceled()) {
            return existingCall;
        }
        String fileUrl = request.url;
        Request.Builder rb = new Request.Builder();
        rb.url(fileUrl);
        rb.get();
        final File file = IOUtil.createFile(request.file);
        long _offset = 0;
        // Only when resuming: a 1000-byte file sends "bytes=1000-" so the server returns only the
        // rest. An empty file starts from zero.
        if (!request.overwrite) {
            _offset = IOUtil.getFileSize(file);
            if (_offset > 0) {
                rb.addHeader("RANGE", "bytes=" + _offset + "-");
            }
        }
        final long offset = _offset;
        Request requestDownload = rb.build();
        try {
            call = client.newCall(requestDownload);
            // The call is registered before it is enqueued, so cancelDownload can already find it
            // by tag.
            synchronized (downloadCalls) {
                downloadCalls.put(request.tag, call);
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyFinished(request, listener, false, e, call.isCanceled());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    boolean success = false;
                    Throwable throwable = null;
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        long contentLength = body.contentLength();
                        Source bs = body.source();
                        long start = 0;
                        // Append mode needs both a resume offset and a Content-Range start above
                        // 0. A server that ignores Range and sends the full body gives start 0, so
                        // the file is truncated and rewritten.
                        boolean rangeRequested = offset > 0;
                        if (rangeRequested) {
                            String contentRange = response.header("Content-Range");
                            start = parseRangeStart(contentRange);
                            rangeRequested = start > 0;
                        }
                        if (listener != null) {
                            // 在子线程
                            boolean proceed = listener.onResponse(request, start, contentLength);
                            if (!proceed) {
                                call.cancel();
                                response.close();
                                return;
                            }
                        }
                        // An empty ranged body turns off append mode. Otherwise the remaining
                        // length is turned into a whole-file total for progress reports.
                        if (rangeRequested) {
                            if (contentLength == 0) {
                                rangeRequested = false;
                            } else {
                                contentLength += offset;
                            }
                        }
                        Sink queue = Okio.sink(new FileOutputStream(file, rangeRequested));
                        BufferedSink bufferedSink = Okio.buffer(queue);
                        // An unknown length (-1) or zero skips reading entirely, so success stays
                        // false.
                        if (contentLength > 0) {
                            long cursor = rangeRequested ? start : 0;
                            try {
                                // Reads at most 2048 bytes at a time into the sink's buffer.
                                // emitCompleteSegments pushes only full segments to the file,
                                // which keeps memory bounded.
                                for (long bytesRead = 0; (bytesRead = bs.read(bufferedSink.buffer(), 2048)) != -1;) {
                                    cursor += bytesRead;
                                    bufferedSink.emitCompleteSegments();
                                    if (listener != null) {
                                        listener.onProgress(request, contentLength, start, cursor);
                                    }
                                }
                                bufferedSink.writeAll(bs);
                                success = true;
                            } catch (Throwable e) {
                                success = false;
                                throwable = e;
                            }
                            // Flush writes the last partial segment; a failure here overrides an
                            // earlier success.
                            try {
                                bufferedSink.flush();
                            } catch (IOException e) {
                                success = false;
                                throwable = e;
                            }
                        }
                        // Close runs even when nothing was read. Its error is recorded only if no
                        // earlier error exists, so the first cause is kept.
                        try {
                            bufferedSink.close();
                        } catch (IOException e) {
                            if (throwable == null) {
                                success = false;
                                throwable = e;
                            }
                        }
                    } else if (response.code() == 416) {
                        // 文件比较小 去全量下载文件
                        if (!call.isCanceled()) {
                            // On 416 (range not satisfiable) the partial file is deleted and the
                            // same request is resent without RANGE. The retry is registered under
                            // the tag and reuses this callback. In the retry, offset is still
                            // above 0 but no Content-Range arrives, so start is 0 and the file is
                            // overwritten. The early return means the listener only hears how the
                            // retry ends.
                            file.delete();
                            Request.Builder builder = response.request().newBuilder();
                            builder.removeHeader("RANGE");
                            Request retryRequest = builder.build();
                            if (!call.isCanceled()) {
                                Call retryCall = client.newCall(retryRequest);
                                synchronized (downloadCalls) {
                                    downloadCalls.put(request.tag, retryCall);
                                }
                                retryCall.enqueue(this);
                                response.close();
                                return;
                            }
                        }
                    }
                    // Any other non-2xx code, or a 416 after a cancel, reaches here with success
                    // false and no throwable.
                    response.close();
                    notifyFinished(request, listener, success, throwable, call.isCanceled());
                }
            });
        } catch (Exception e) {
            // A failure while creating or enqueuing is reported right away on the caller's thread.
            notifyFinished(request, listener, false, e, false);
        }
        return call;
    }

    /**
     * The listener is told first; only after that is the tag's entry removed from the map.
     */
    private static <T> void notifyFinished(DownloadRequest<T> request, IDownloadListener<T> listener, boolean success, Throwable e, boolean isCanceled) {
        if (listener != null) {
            listener.onFinish(request, success, e, isCanceled);
        }
        try {
            synchronized (downloadCalls) {
                Call call = downloadCalls.get(request.tag);
                // A canceled call's entry was already cleared; the tag may now map to a newer call.
                if (call != null && (!isCanceled || call.isCanceled())) {
                    downloadCalls.remove(request.tag);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Does nothing for an unknown tag. The entry is removed at once, so the same tag can start a
     * new download right away.
     */
    public static void cancelDownload(String tag) {
        Log.d("OkHttpToolkit", "cancelDownload: " + tag);
        synchronized (downloadCalls) {
            Call call = downloadCalls.get(tag);
            if (call != null) {
                call.cancel();
                downloadCalls.remove(tag);
            }
        }
    }
}
