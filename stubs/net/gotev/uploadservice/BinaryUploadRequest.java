// Stand-in for the upload service library 3.x (not served): sends a file through OkHttp off the main thread.
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.gotev.uploadservice.okhttp.OkHttpStack;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the Android Upload Service library: sends one file as the raw request body on a
 * background thread through UploadService.HTTP_STACK's client and reports to the delegate on the
 * main thread.
 */
public class BinaryUploadRequest {
    private final Context context;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String method = "POST";
    private String filePath;
    private UploadStatusDelegate delegate;

    public BinaryUploadRequest(Context context, String serverUrl) {
        this.context = context;
        this.url = serverUrl;
    }

    public BinaryUploadRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public BinaryUploadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public BinaryUploadRequest setFileToUpload(String path) {
        this.filePath = path;
        return this;
    }

    /**
     * The config is dropped and no notification is shown, unlike the library.
     */
    public BinaryUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        return this;
    }

    public BinaryUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public String startUpload() {
        final String id = UUID.randomUUID().toString();
        final Handler main = new Handler(Looper.getMainLooper());
        // A bare thread does the upload, unlike the library, which runs it in its upload service.
        new Thread(() -> {
            File file = new File(filePath);
            long total = file.length();
            OkHttpClient client = UploadService.HTTP_STACK instanceof OkHttpStack
                    ? ((OkHttpStack) UploadService.HTTP_STACK).client : new OkHttpClient();
            Request.Builder builder = new Request.Builder().url(url)
                    .method(method, RequestBody.create(MediaType.parse("application/octet-stream"), file));
            for (Map.Entry<String, String> e : headers.entrySet()) builder.addHeader(e.getKey(), e.getValue());
            try (Response response = client.newCall(builder.build()).execute()) {
                ServerResponse answer = new ServerResponse(response.code(), response.body() == null ? new byte[0] : response.body().bytes());
                UploadInfo info = new UploadInfo(id, total, total);
                if (delegate == null) return;
                main.post(() -> {
                    // Progress comes only once, after the response, with uploaded equal to total,
                    // unlike the library's running progress reports.
                    delegate.onProgress(context, info);
                    if (response.isSuccessful()) delegate.onCompleted(context, info, answer);
                    else delegate.onError(context, info, answer, null);
                });
            } catch (Exception e) {
                if (delegate != null) main.post(() -> delegate.onError(context, new UploadInfo(id, 0, total), null, e));
            }
        }).start();
        return id;
    }
}
