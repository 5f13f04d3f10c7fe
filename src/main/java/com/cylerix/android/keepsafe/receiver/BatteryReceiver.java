package com.cylerix.android.keepsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.keepsafe.command.BatteryChangeCommand;
import com.cylerix.android.keepsafe.command.BatteryCommand;
import com.cylerix.android.keepsafe.command.ChargeCommand;
import com.pelrivik.android.base.RxBus;

/**
 * Registered at run time by the app's services and screens: hands each battery broadcast to the
 * battery module (records, low-battery rule, charging pop-up data) and tells the app whether it
 * is charging (ChargeCommand) and the level, temperature and voltage (BatteryCommand); a plugged charger posts BatteryChangeCommand.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            ComponentFactory.getInstance().getBatteryProvider().handleBatteryIntent(context, intent);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            RxBus.getInstance().post(new ChargeCommand(charging, intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)));
            BatteryCommand command = new BatteryCommand(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / Math.max(1, intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)), charging);
            command.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            command.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            RxBus.getInstance().post(command);
        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            RxBus.getInstance().post(new BatteryChangeCommand());
        }
    }
}
