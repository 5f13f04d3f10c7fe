package app.battery.core.module.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.skyunion.component.service.IBatteryProvider;
import com.cylerix.android.battery.util.BatteryReceiveUtil;

/**
 * The battery module's entry for the app: opens the battery doctor and takes the battery
 * broadcasts the app's services receive.
 */
public class BatteryRouterModule implements IBatteryProvider {

    @Override
    public void startBatteryActivity(Context context) {
        Intent intent = new Intent().setClassName(context, "com.cylerix.android.battery.ui.BatteryMainActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void handleBatteryIntent(Context context, Intent intent) {
        BatteryReceiveUtil.onBatteryChanged(context, intent);
    }
}
