package com.cylerix.android.keepsafe.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.data.local.helper.GameDaoHelper;
import com.cylerix.android.keepsafe.data.model.GameModel;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;


/**
 * The game booster lists the stored games that are still installed, plus the add tile; an
 * uninstalled game is dropped; an added game is launched after the boost screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameAccelerateActivityTest {
    @Test
    public void listsInstalledGamesAndTheAddTile() {
        Application app = TestSetup.kvStore();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        // Only apps with a launcher entry count as installed games.
        android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = game.packageName;
        launcher.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setPackage(game.packageName), launcher);
        GameDaoHelper dao = new GameDaoHelper();
        dao.insertGameModel(new GameModel("com.example.game", "Game", 1L, null));
        dao.insertGameModel(new GameModel("com.example.gone", "Gone", 2L, null));

        GameAccelerateActivity activity = Robolectric.buildActivity(GameAccelerateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The list loads on an io thread; wait for it to reach the main thread.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, dao.getAll().size());
        shadowOf(Looper.getMainLooper()).idle();
        // The add tile reads "Add game"; tapping the added game (with usage access) boosts, then launches it.
        android.widget.TextView addTile = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_game_name);
        assertEquals(app.getString(R.string.GameAcceleration_AddGame), addTile.getText().toString());
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        android.content.Intent boost = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameAccelelrateAnimalActivity.class.getName(), boost.getComponent().getClassName());
        GameAccelelrateAnimalActivity animal = Robolectric.buildActivity(GameAccelelrateAnimalActivity.class, boost).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        android.content.Intent launched = shadowOf(animal).getNextStartedActivity();
        assertEquals("com.example.game", launched.getPackage() != null ? launched.getPackage() : launched.getComponent().getPackageName());
        assertTrue(animal.isFinishing());
    }

    /** "Block notifications while playing" without notification access asks for it by name, and the switch stays off. */
    @Test
    public void blockingNotificationsAsksForNotificationAccessByName() {
        Application app = TestSetup.kvStore();
        // No listener is enabled (NotificationManagerCompat keeps the last list an earlier test set while the setting is unset).
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        GameAccelerateActivity activity = Robolectric.buildActivity(GameAccelerateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ly_switch_note).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View dialog = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog)
                .findFirst().get().getView();
        String name = app.getString(R.string.Permissionmanagement_Accessnotifications_Samsung);
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.tvDesc)).getText().toString().contains(name));
        assertTrue(!((android.widget.Switch) activity.findViewById(R.id.switch_note)).isChecked());
    }
}
