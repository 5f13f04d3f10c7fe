/*
 * Attaches a SecurityVirusAdapter to a RecyclerView, gives it two AppInfo entries, lays the list
 * out at a fixed size so its rows are built, then checks the second row's name and virus text and
 * that clicking that row reports position 1 to the item listener.
 */
package com.cylerix.android.keepsafe.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppContextHolder;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsecure.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The infected-apps list: each app becomes one row with its name and virus name; taps report the row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityVirusAdapterTest {

    @Test
    public void bindsOneRowPerAppAndReportsTaps() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        List<AppInfo> apps = new ArrayList<>();
        // Each name gives one entry: package "pkg.alpha" or "pkg.beta" and virus name
        // "Trojan.Alpha" or "Trojan.Beta".
        for (String name : new String[] {"Alpha", "Beta"}) {
            AppInfo info = new AppInfo("pkg." + name.toLowerCase(), name);
            info.setVirusName("Trojan." + name);
            apps.add(info);
        }
        SecurityVirusAdapter adapter = new SecurityVirusAdapter();
        // A one-element array, because the lambda cannot assign a local; -1 means no tap has been
        // reported yet.
        int[] tapped = {-1};
        adapter.setOnItemClickListener((a, view, position) -> tapped[0] = position);

        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        adapter.setNewData(apps);
        // Rows are only created when the RecyclerView is measured and laid out; without these two
        // calls getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Beta", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        // The expected text is the string resource, a colon, then the virus name, e.g. that
        // resource followed by ":Trojan.Beta".
        assertEquals(app.getText(R.string.safety_txt_Authorityrisk7) + ":Trojan.Beta",
                ((TextView) second.findViewById(R.id.tv_from)).getText().toString());
        // Clicking the row view must reach the listener with that row's adapter position, here 1.
        second.performClick();
        assertEquals(1, tapped[0]);
    }
}
