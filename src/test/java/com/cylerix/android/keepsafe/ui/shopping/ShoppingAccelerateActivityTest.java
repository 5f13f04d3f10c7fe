/*
 * Covers the shopping booster grid and its app picker, using ShoppingDaoHelper to seed and read
 * the stored list. The grid loads on an io thread, so each test polls the adapter while idling the
 * main looper. The picker test first registers fake installed packages in Robolectric's package
 * manager. It then checks which of them the picker wrote to the dao.
 */
package com.cylerix.android.keepsafe.ui.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.data.local.helper.ShoppingDaoHelper;
import com.cylerix.android.keepsafe.data.model.ShoppingModel;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;


/**
 * The shopping booster grid shows the apps the user put on it plus the add tile; the add tile
 * opens the app picker, which offers the installed shopping apps (not yet on the grid).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShoppingAccelerateActivityTest {
    @Test
    public void listsAddedAppsAndTheAddTileOpensThePicker() {
        Application app = TestSetup.kvStore();
        // Two entries that differ only in the last constructor argument; the grid is then expected
        // to hold exactly two items.
        ShoppingDaoHelper dao = new ShoppingDaoHelper();
        dao.update(new ShoppingModel("com.example.shop", "Shop", null, true));
        dao.update(new ShoppingModel("com.example.other", "Other", null, false));

        ShoppingAccelerateActivity activity = Robolectric.buildActivity(ShoppingAccelerateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The list loads on an io thread; wait for it to reach the main thread.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            // Sleeping gives the io thread time to finish, and idling the main looper delivers its
            // posted result; the loop stops early once the adapter is non-empty.
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The wait is bounded at 100 × 50 ms, about 5 s; if it ran out, this assertion reports the
        // count found.
        assertEquals(2, list.getAdapter().getItemCount());

        // A model built only from the add-tile marker stands for a tap on the add tile, which
        // should start the picker.
        activity.onItemClick(new ShoppingModel("GAME_ADD"));
        assertEquals(ShoppingListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void thePickerOffersInstalledShoppingAppsOnly() {
        Application app = TestSetup.kvStore();
        // Only the first package is expected to be treated as a shopping app; the second is a
        // control that must be ignored.
        install(app, "com.flipkart.android");
        install(app, "com.example.notashop");

        ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShoppingDaoHelper dao = new ShoppingDaoHelper();
        ShoppingModel offered = dao.queryForPackageName("com.flipkart.android");
        // The picker stores an offered app with the off state, so it is not yet on the grid.
        assertEquals(false, offered.isOn());
        // A package not recognised as a shopping app is never written, so the lookup returns null.
        assertNull(dao.queryForPackageName("com.example.notashop"));
    }

    /**
     * Registers the package both as installed and as answering a launcher intent, so it appears to
     * package queries and to launcher-intent queries alike.
     */
    private static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = "Main";
        // The resolve info is bound to MAIN/LAUNCHER restricted to this package, which is how a
        // per-package launcher query finds it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }
}
