// Stand-in for the upload service library 3.x (not served): upload callbacks.
package net.gotev.uploadservice;

import android.content.Context;

/**
 * Stand-in for the Android Upload Service library: upload callbacks, called on the main thread.
 */
public interface UploadStatusDelegate {
    void onProgress(Context context, UploadInfo uploadInfo);

    void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception);

    void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse);

    void onCancelled(Context context, UploadInfo uploadInfo);
}
