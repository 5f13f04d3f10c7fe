package com.cylerix.android.keepsafe.ui.informationprotection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.data.local.helper.InformationProtectionAppDaoHelper;
import com.cylerix.android.keepsafe.data.model.InformationProtectionApp;
import com.pelrivik.android.base.BaseApp;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J45: opening information protection the first time protects the installed messengers (their
 * message notifications are hidden from then on); an app that is not a messenger is not listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationProtectionActivityTest {

    private static void install(Application app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void firstOpenProtectsInstalledMessengers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseApp.getInstance().init(app);
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        install(app, "com.whatsapp");
        install(app, "org.example.notes");
        // SafeApplication locks the plugins down if an earlier test in this JVM started it.
        java.lang.reflect.Method unlock = RxJavaPlugins.class.getDeclaredMethod("unlock");
        unlock.setAccessible(true);
        unlock.invoke(null);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());

        Robolectric.buildActivity(InformationProtectionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> protectedApps = new ArrayList<>();
        for (InformationProtectionApp a : new InformationProtectionAppDaoHelper(app).loadAll()) {
            protectedApps.add(a.getPackageName());
        }
        RxJavaPlugins.reset();
        assertEquals(List.of("com.whatsapp"), protectedApps);
    }
}
