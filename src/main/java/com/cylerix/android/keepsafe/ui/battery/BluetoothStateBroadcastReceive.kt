package com.cylerix.android.keepsafe.ui.battery

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Bluetooth state broadcasts for a screen: register in its setup, unregister when it goes away;
 * subclasses handle the broadcasts in onReceive.
 */
open class BluetoothStateBroadcastReceive : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
    }

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    /** Unregistering a receiver that was never registered is ignored. */
    fun unregister(context: Context) {
        try {
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
        }
    }
}
