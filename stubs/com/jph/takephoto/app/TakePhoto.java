// Stand-in for the TakePhoto library (not served): the photo picker.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import com.jph.takephoto.model.TResult;

/* Stand-in for the TakePhoto library (not served by the registry); only the members the app calls. */
public interface TakePhoto {
    void onPickFromGallery();

    void onPickFromCapture(Uri outPutUri);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
