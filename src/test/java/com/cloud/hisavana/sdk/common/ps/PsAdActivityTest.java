/*
 * Starts PsAdActivity twice. With an intent that has no extras, it finishes at once. With an ad
 * bean, response data holding two recommended links and a store link, it shows the ad's title and
 * lays the recommendations out in a two-column grid. Its main button then starts an activity on
 * the store link.
 */
package com.cloud.hisavana.sdk.common.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.data.bean.response.AdPsResponseBody;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** HiSavana's app list dialog: it closes without its data; with it, the store button opens the store link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PsAdActivityTest {

    @Test
    public void closesWithoutDataAndOpensTheStoreLinkWithIt() {
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), PsAdActivity.class);
        // No extras at all, so the activity is expected to finish during setup.
        assertTrue(Robolectric.buildActivity(PsAdActivity.class, empty).setup().get().isFinishing());

        AdsDTO ad = new AdsDTO();
        ad.setApplicationTitle("Game");
        // Two link entries, each with a title, an empty middle field and a market link; the data's
        // second list is empty.
        AdPsResponseBody.DataDTO data = new AdPsResponseBody.DataDTO(new ArrayList<>(Arrays.asList(
                new AdPsResponseBody.PsLinkListDTO("A", "", "market://details?id=a"),
                new AdPsResponseBody.PsLinkListDTO("B", "", "market://details?id=b"))), Collections.emptyList());
        // Copying the empty intent keeps PsAdActivity as the component while the three extras are
        // added.
        Intent intent = new Intent(empty).putExtra("tag_ad_bean", ad).putExtra("responseData", data)
                .putExtra("gplink", "market://details?id=game");
        PsAdActivity dialog = Robolectric.buildActivity(PsAdActivity.class, intent).setup().get();
        assertEquals("Game", ((TextView) dialog.findViewById(R.id.tvName)).getText().toString());
        // Two recommended apps fill one grid row of two.
        RecyclerView recommend = dialog.findViewById(R.id.recycler_recommend);
        assertEquals(2, ((GridLayoutManager) recommend.getLayoutManager()).getSpanCount());

        dialog.findViewById(R.id.tvBtn).performClick();
        // The main button opens gplink, not one of the recommended links.
        assertEquals("market://details?id=game", shadowOf(dialog).getNextStartedActivity().getDataString());
        // The click also records called URL type 1 on the ad bean passed in the intent.
        assertEquals(1, ad.getCalledUrlType());
    }
}
