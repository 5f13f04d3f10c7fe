/*
 * Uploads local files to storage through one shared instance. For each file, requestToken hashes
 * the content, asks the service for a token and a target, and stores the token. onTokenReceived
 * then passes the target to uploadFile. uploadFile either reports the address of a file that is
 * already stored, or starts a PUT upload in the upload service with a bearer token. Upload
 * callbacks go to the caller's listener, and after a finished upload the file is hashed again and
 * reported through GCSTokenGet.reportSuccess. init must run first, because the token requests and
 * uploads use the context and base URL it sets.
 */
package com.cylerix.android.keepsafe.util.gcs;

import android.content.Context;
import android.util.Log;

import bolts.Task;

import com.syvitia.common.MLog;
import com.syvitia.libs.base.http.OkHttpUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

public class UploadToGCS {
    private Context context;
    private String baseUrl;
    /**
     * Shared by all uploads: each successful requestToken and each setToken overwrites it, and
     * uploadFile reads the current value when it builds the Authorization header.
     */
    private String token;
    private long tokenExpireTime;
    private UploadNotificationConfig notificationConfig = new UploadNotificationConfig();

    private static UploadToGCS instance = new UploadToGCS();

    /**
     * Maps upload ids to their status delegates while uploads run; each access is synchronized on
     * the map because the completion report touches it from a background task.
     */
    private HashMap<String, UploadStatusDelegate> delegates = new HashMap<>();

    private UploadToGCS() {
    }

    public static UploadToGCS getInstance() {
        return instance;
    }

    /**
     * Both paths fetch the file's token and target through requestToken.
     */
    public void upload(String fileName, String category, UploadFileListener listener) {
        // The two branches differ only in threading: the first chains onTokenReceived as a
        // continuation of the background request, while the second runs both steps inside one
        // background task.
        if (token == null) {
            fetchTokenAndUpload(fileName, category, listener);
        } else {
            uploadWithToken(fileName, category, listener);
        }

    }

    private void fetchTokenAndUpload(String fileName, String category, UploadFileListener listener) {
        Task.callInBackground(() -> requestToken(fileName, category)).continueWith(task -> onTokenReceived(listener, category, fileName, task));
    }

    private void uploadWithToken(String fileName, String category, UploadFileListener listener) {
        Task.callInBackground(() -> onTokenReceived(listener, category, fileName, Task.forResult(requestToken(fileName, category))));
    }

    /**
     * 初始化
     */
    public void init(Context context, String gcsURL) {
        this.context = context;
        this.baseUrl = gcsURL;
        UploadService.NAMESPACE = "com.syvitia.libs.statistics";
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * A null response, from a missing file, a failed request or a non-zero code, is reported as
     * "Server error" with an empty upload id; the null return only satisfies the task
     * continuation.
     */
    public Object onTokenReceived(UploadFileListener listener, String category, String filePath, Task<TokenRespones> task) {
        TokenRespones respones = task.getResult();
        if (respones == null) {
            if (listener != null) {
                listener.onError("", "Server error");
            }
            return null;
        }
        TokenResponesData tokenResponesData = respones.getData();
        uploadFile(category, filePath, listener, tokenResponesData);
        return null;
    }

    private void uploadFile(String category, String filePath, UploadFileListener listener, TokenResponesData tokenResponesData) {
        // When exist is 1 nothing is uploaded and the listener gets the stored address at once. A
        // path that already contains the domain is used as is; otherwise the two are joined with a
        // slash, so domain "d" and path "a/b.jpg" give "d/a/b.jpg". With no listener nothing
        // happens.
        if (tokenResponesData.getExist() == 1) {
            if (listener != null) {
                if (tokenResponesData.getPath() == null
                        || tokenResponesData.getDomain() == null) {
                    listener.onError("", "server error");
                } else {
                    if (tokenResponesData.getPath().contains(tokenResponesData.getDomain())) {
                        listener.onSuccess("", tokenResponesData.getPath());
                    } else {
                        listener.onSuccess("", tokenResponesData.getDomain() + "/" + tokenResponesData.getPath());
                    }
                }
            }
        } else {
            final String url = tokenResponesData.getDomain() + "/" + tokenResponesData.getPath();
            OkHttpClient httpClient = OkHttpUtility.getClient();
            // The upload library's static HTTP stack is replaced on every upload so that it uses
            // the shared OkHttp client.
            UploadService.HTTP_STACK = new OkHttpStack(httpClient);
            try {
                UploadStatusDelegate statusDelegate = new UploadStatusDelegate() {
                    @Override
                    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                        if (listener != null) {
                            listener.onError(uploadInfo.getUploadId(), "Upload Failed");
                        }
                        synchronized (delegates) { delegates.remove(uploadInfo.getUploadId()); }
                    }

                    @Override
                    public void onCancelled(Context context, UploadInfo uploadInfo) {
                        if (listener != null) {
                            listener.onError(uploadInfo.getUploadId(), "Upload Cancelled");
                        }
                        synchronized (delegates) { delegates.remove(uploadInfo.getUploadId()); }
                    }

                    @Override
                    public void onProgress(Context context, UploadInfo uploadInfo) {
                        if (listener != null) {
                            listener.onProgress(uploadInfo.getUploadId(), uploadInfo.getUploadedBytes(), uploadInfo.getTotalBytes());
                        }
                    }

                    @Override
                    public void onCompleted(Context context, final UploadInfo uploadInfo, ServerResponse serverResponse) {
                        if (listener != null) {
                            // The listener hears of success before the report is sent, so a failed
                            // report does not change what the caller was told.
                            listener.onSuccess(uploadInfo.getUploadId(), url);
                        }
                        Task.callInBackground(() -> reportUploadSuccess(filePath, context, tokenResponesData, category, uploadInfo));
                        synchronized (delegates) { MLog.debug("AAAAAA", "left:" + delegates.size()); }
                    }

                    /**
                     * 上报上传成功
                     */
                    public Object reportUploadSuccess(String filePath, Context context, TokenResponesData tokenResponesData, String category, UploadInfo uploadInfo) {
                        try {
                            InputStream is = new FileInputStream(filePath);
                            String key = GCSTokenGet.sha256Hex(is);
                            // The new hash becomes the file key and the target path is sent as the
                            // path, while category fills the secret key slot of reportSuccess. The
                            // delegate is removed only if this call returns without throwing.
                            GCSTokenGet.reportSuccess(context, baseUrl, key, tokenResponesData.getPath(), category);
                            synchronized (delegates) { delegates.remove(uploadInfo.getUploadId()); }
                            return null;
                        } catch (Throwable throwable) {
                            throw sneakyThrow(throwable);
                        }
                    }
                };

                String uploadId = new BinaryUploadRequest(context, url)
                        .setMethod("PUT")
                        .addHeader("Authorization", "Bearer " + token)
                        .setFileToUpload(filePath)
                        .setNotificationConfig(notificationConfig)
                        .setDelegate(statusDelegate)
                        .startUpload();
                // The id from startUpload is the one every later callback carries, so the delegate
                // is registered under it.
                synchronized (delegates) { delegates.put(uploadId, statusDelegate); }
                if (listener != null) {
                    listener.onStarted(uploadId);
                }

            } catch (Exception exc) {
                // Logged and reported to the listener as an error.
                Log.e("AndroidUploadService", exc.getMessage(), exc);
                // A failure while building or starting the request has no upload id yet, so the
                // listener gets an empty one.
                if (listener != null) {
                    listener.onError("", "Upload Failed");
                }
            }
        }
    }

    /**
     * 预置文件上传：用固定的目标地址上传文件
     */
    public TokenRespones uploadPreset(String path, String category, UploadFileListener fileUploadListener) {
        // Skips the token request and uploads to a fixed target with exist set to 0, so the file
        // is always sent and never reported as already stored; a missing file is ignored, and null
        // is returned in every case.
        if (new File(path).exists()) {
            TokenResponesData tokenResponesData = new TokenResponesData();
            tokenResponesData.setDomain("https://storage.googleapis.com/example-bucket");
            tokenResponesData.setPath("common_dev/CA56E3ABBBF366EB96BA7B09D6F1625C0BB155AEDBF0BA2D23661FBB989194ED.jpg");
            tokenResponesData.setExist(0);
            uploadFile(category, path, fileUploadListener, tokenResponesData);
        }
        return null;
    }

    public TokenRespones requestToken(String path, String category) {
        // Each file gets its own token response: it names the file's target (domain, path) and
        // whether it exists, so a cached token alone cannot upload a new file.
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String name = file.getName();
        try {
            InputStream is = new FileInputStream(file);
            // sha256Hex closes the stream after reading it, and category fills the secretKey slot
            // of requestApplyToken, so it is the key that signs the request.
            String fileKey = GCSTokenGet.sha256Hex(is);
            TokenRespones respones = GCSTokenGet.requestApplyToken(context, baseUrl, fileKey, name, category);
            // Only a non-null response with code 0 stores its expiry and token in the shared
            // fields and is returned; any other response gives null, and exceptions, checked ones
            // included, are rethrown unchanged.
            if (respones != null && respones.getCode() == 0) {
                tokenExpireTime = respones.getData().getExpire();
                token = respones.getData().getToken();
                return respones;
            }
            return null;

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static void setExtendHeadersListener(GCSTokenGet.OnExtendHeadersListener listener) {
        GCSTokenGet.extendHeadersListener = listener;
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The method never returns normally; callers write throw sneakyThrow(...) so the compiler
        // sees the call site end in a throw.
        throw (T) throwable;
    }

    /**
     * onError gets an empty upload id when the failure comes before an upload exists, and
     * onSuccess gets an empty one when the file was already stored.
     */
    public interface UploadFileListener {
        void onStarted(String uploadId);

        void onProgress(String uploadId, long bytesSent, long totalBytes);

        void onSuccess(String uploadId, String url);

        void onError(String uploadId, String desc);
    }
}
