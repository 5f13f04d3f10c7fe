/*
 * Checks that a duplicate group placed in ScanCache before the page opens is shown as one header
 * row followed by one row per file, with the header text formatted from the group's file count.
 */
package com.cylerix.android.keepsafe.ui.imageclean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsecure.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.scan.data.ScanCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The duplicate-photo page lists each group the image scan found under its header (the list
 * is built from the groups the page takes over from ScanCache first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageListSortedActivityTest {

    @Test
    public void showsTheDuplicateGroup() {
        Application app = TestSetup.kvStore();
        HashMap<String, ArrayList<String>> groups = new HashMap<>();
        groups.put("a.jpg", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/copy/a.jpg")));
        // The page reads its groups from this shared cache, so the cache must be filled before the
        // activity is built.
        ScanCache.INSTANCE.setPathMap(groups);
        Intent open = new Intent(app, ImageListSortedActivity.class).putExtra("intent_title", "Duplicate photos").putExtra("intent_file_mode", 4);

        // setup() runs the activity through create, start and resume; the idle below then runs any
        // work posted to the main looper, so the list is filled before it is read.
        ImageListSortedActivity page = Robolectric.buildActivity(ImageListSortedActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.findViewById(R.id.rvGallery);
        assertEquals(3, list.getAdapter().getItemCount()); // the header and both copies
        TextView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_date);
        // The header's count argument is 2, the number of paths in the single group.
        assertEquals(app.getString(R.string.PictureCleanup_Samepictures_Title, 2), header.getText().toString());
    }
}
