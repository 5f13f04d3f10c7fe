/*
 * Shows one intruder snapshot full-screen, with a popup menu to save it to the gallery or delete
 * it. show() puts the model into the arguments and adds the fragment on top of the activity's
 * content with a back-stack entry; initData then reads the model back and loads the image and
 * date. Every bound tap enters onClick: the more button opens the popup, save and delete run their
 * actions, and any other view closes the viewer. Delete is not done here but posted on the
 * EventBus as a ClearSnapshotCommand, after which the viewer closes.
 */
package com.cylerix.android.keepsafe.ui.snapshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.command.ClearSnapshotCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.model.IntruderPhotoModel;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.EventBus;
import app.storage.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoView;

public class PhotoFragment extends BaseFragment {
    /**
     * Package-private so PhotoFragment_ViewBinding can assign them.
     */
    LinearLayout mBottomMenu;
    PhotoView mPhoto;
    TextView mDate;
    ImageView btn_more;

    IntruderPhotoModel mIntruderModel;
    SnapShotPopup mSnapPopup;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_layout;
    }

    @Override
    public void initData() {
        // The "intruder_model" argument is put in place only by show(), so a fragment created any
        // other way has no model here.
        mIntruderModel = getArguments().getParcelable("intruder_model");
        ImageLoader.loadImage(mIntruderModel.mFilePath, mPhoto);
        mDate.setText(mIntruderModel.mDate);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        hideTitleBar();
        setFullScreen();
        mSnapPopup = new SnapShotPopup(getContext(), new SaveClickListener(this), new DeleteClickListener(this));
    }

    public void clearData() {
    }

    /** The viewer covers the status bar too. */
    private void setFullScreen() {
        hideStatusBar();
    }

    /** Shows this viewer over the hosting activity's content; back or close() removes it. */
    private void open(Context context) {
        ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, this).addToBackStack(null).commitAllowingStateLoss();
    }

    private void close() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * The model is carried in the arguments Bundle rather than a field, so it is kept if the
     * system recreates the fragment.
     */
    public static void show(Context context, IntruderPhotoModel model) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("intruder_model", model);
        fragment.setArguments(bundle);
        fragment.open(context);
    }

    /**
     * Save and delete act as the popup's entries; any other bound view besides the more button
     * closes the viewer.
     */
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.btn_more:
                mSnapPopup.showPopupWindow(btn_more);
                break;
            case R.id.save:
                onSaveClick(target);
                break;
            case R.id.delete:
                onDeleteClick(target);
                break;
            default:
                close();
                break;
        }
    }

    public void onSaveClick(View view) {
        // The popup is closed first so it does not stay over the viewer while the file is written.
        mSnapPopup.dismiss();
        logEvent("IntruderSaveClick");
        saveToGallery();
    }

    private void saveToGallery() {
        // Writes a rotated copy to DCIM under a timestamped name, then registers it with the media
        // store and asks the scanner to index it. The saved toast is shown only when all of that succeeds.
        String path = saveRotatedBitmap(Constants.SDCARD_PATH + "/DCIM/", "keeplock_intruder_" + System.currentTimeMillis() + ".jpg", mIntruderModel.mFilePath);
        try {
            MediaStore.Images.Media.insertImage(getContext().getContentResolver(), path, mIntruderModel.mName, null);
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            ToastUtils.show(getString(R.string.intruder_snaps_17));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onDeleteClick(View view) {
        mSnapPopup.dismiss();
        logEvent("IntruderDeleteClick");
        // The model is attached so the subscriber knows which snapshot to clear; the viewer closes
        // right after posting, without waiting for the result.
        ClearSnapshotCommand command = new ClearSnapshotCommand(false);
        command.intruderModel = mIntruderModel;
        EventBus.getInstance().post(command);
        close();
    }

    /**
     * Returns filePath joined directly to fileName, so filePath must end with a separator; returns
     * null when external storage is not mounted and "error" when any step throws.
     */
    public String saveRotatedBitmap(String filePath, String fileName, String oldFilePath) {
        String newFilePath = filePath + fileName;
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            Bitmap bitmap;
            Bitmap bitmap_new;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder shrinks width and height by four, so a 4000x3000 photo is read as about
            // 1000x750 and the saved copy is at that size.
            options.inSampleSize = 4;
            options.inPurgeable = true;
            options.inInputShareable = true;
            bitmap = BitmapFactory.decodeFile(oldFilePath, options);

            try (FileOutputStream fileOutS = new FileOutputStream(filePath + fileName)) {

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();

                // A 270-degree turn swaps the sides, so a 1000x750 bitmap becomes 750x1000; the
                // true passed to createBitmap filters the result.
                matrix.preRotate(270);
                bitmap_new = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                // JPEG at quality 100, the least lossy setting, written into the stream opened
                // above.
                bitmap_new.compress(Bitmap.CompressFormat.JPEG, 100, fileOutS);
                fileOutS.flush();
                fileOutS.close();
                // Only the rotated copy is recycled here; the decoded bitmap is left as is.
                bitmap_new.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            newFilePath = "error";
        }
        return newFilePath;
    }
}
