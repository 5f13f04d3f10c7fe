// Stand-in for the TakePhoto library (not served): picks one image with the system picker.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

/* Stand-in for the TakePhoto library (not served by the registry); only the members the app calls. */
public class TakePhotoImpl implements TakePhoto {
    public static final int PICK_REQUEST = 1005;
    private final Activity activity;
    private final TakeResultListener listener;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Opens the system picker for one image. */
    @Override
    public void onPickFromGallery() {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_REQUEST);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        onPickFromGallery();
    }

    /** A picked file path (or file Uri) comes back as the result image; anything else is a cancel. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_REQUEST) return;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            listener.takeCancel();
            return;
        }
        String path = data.getData().getPath();
        listener.takeSuccess(TResult.of(TImage.of(path)));
    }
}
