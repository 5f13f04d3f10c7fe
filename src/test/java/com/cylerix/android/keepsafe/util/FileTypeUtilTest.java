/*
 * Checks that FileTypeUtil.getFileType picks a type code from the file extension in any letter
 * case. Unknown extensions, a bare trailing dot and null all get the catch-all code. One path rule
 * applies on top: a lowercase .mp4 under the Instagram music folder counts as audio.
 */
package com.cylerix.android.keepsafe.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.cylerix.android.keepsafe.constants.Constants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** File type codes: 9 video, 8 image, 10 audio, 6 anything else. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTypeUtilTest {
    @Test
    public void typeComesFromTheLowercasedExtension() {
        assertEquals(9, FileTypeUtil.getFileType("/sdcard/DCIM/clip.MP4"));
        assertEquals(8, FileTypeUtil.getFileType("photo.Jpg"));
        assertEquals(10, FileTypeUtil.getFileType("song.flac"));
        assertEquals(6, FileTypeUtil.getFileType("notes.txt"));
        // A name that ends in a dot has no extension letters, so it gets the catch-all 6, just as
        // null does below.
        assertEquals(6, FileTypeUtil.getFileType("file."));
        assertEquals(6, FileTypeUtil.getFileType(null));
    }

    @Test
    public void lowercaseMp4UnderInstagramMusicCountsAsAudio() {
        assertEquals(10, FileTypeUtil.getFileType(Constants.EXTERNAL_STORAGE_PATH + "/Music/Instagram/a.mp4"));
        // The same path with an uppercase MP4 stays video, so the audio rule only matches the
        // lowercase suffix.
        assertEquals(9, FileTypeUtil.getFileType(Constants.EXTERNAL_STORAGE_PATH + "/Music/Instagram/a.MP4"));
    }
}
