// Stand-in for the file upload SDK (outside service): a file "uploads" at once; a missing one fails.
package h.app.client.main.util.upload;

import android.content.Context;
import java.io.File;

/*
 * Stand-in for the file upload service SDK (outside service, not rebuilt): an existing file "uploads"
 * at once and answers its show URL under the upload host; a missing file fails. Only what the app calls.
 */
public class FileUploader {
    public interface UploadCallback {
        void onStart(String uploadId);

        void onProgress(String uploadId, long current, long total);

        void onSuccess(String uploadId, String showUrl);

        void onFailure(String uploadId, String error);
    }

    private static final FileUploader INSTANCE = new FileUploader();
    private static UploadConfig.KeyFilter paramsFilter;
    private String host = "";
    private String uploadId;
    private int count;

    public static FileUploader getInstance() {
        return INSTANCE;
    }

    public static void setParamsFilter(UploadConfig.KeyFilter filter) {
        paramsFilter = filter;
    }

    public void init(Context context, String host) {
        this.host = host;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void upload(String key, String path, UploadCallback callback) {
        uploadId = key + "-" + (++count);
        File file = new File(path);
        callback.onStart(uploadId);
        if (!file.isFile()) {
            callback.onFailure(uploadId, "file not found");
            return;
        }
        callback.onProgress(uploadId, file.length(), file.length());
        callback.onSuccess(uploadId, host + "/files/" + uploadId + "/" + file.getName());
    }
}
