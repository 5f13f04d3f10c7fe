package com.cylerix.android.keepsafe.lock.ui;

import android.content.Context;

import com.cylerix.android.keepsafe.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the intruder photo taken by the unlock overlay into a JPEG file; SnapShotPresenter lists
 * the files of the same folder.
 */
public class ImageProcessor {

    private final Context context;
    private final String dir;

    /** A null dir means Constants.INTRUDER_PHOTO_DIR. */
    public ImageProcessor(Context context, String dir) {
        this.context = context;
        this.dir = dir == null ? Constants.INTRUDER_PHOTO_DIR : dir;
    }

    /** Saves the camera's JPEG bytes as a new file named after the time and returns its path. */
    public String savePicture(byte[] data) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(folder, "intruder_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getAbsolutePath();
    }
}
