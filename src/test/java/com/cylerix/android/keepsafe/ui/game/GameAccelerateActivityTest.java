package com.cylerix.android.keepsafe.ui.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.base.AppContextHolder;
import app.storage.KeyValueStore;

/**
 * J49: the game booster lists the stored games that are still installed, plus the add
 * tile; an uninstalled game is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameAccelerateActivityTest {
    @Test
    public void listsInstalledGamesAndTheAddTile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName launcher = new ComponentName(game.packageName, game.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        GameDaoHelper dao = new GameDaoHelper();
        dao.insertGameModel(new GameModel("com.example.game", "Game", 1L, null));
        dao.insertGameModel(new GameModel("com.example.gone", "Gone", 2L, null));

        GameAccelerateActivity activity = Robolectric.buildActivity(GameAccelerateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, dao.getAll().size());
    }
}
