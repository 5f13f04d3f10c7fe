/*
 * Watches app installs, updates and removals and passes each to one listener. A single instance is
 * shared. Each register call adds a receiver on the context from AppContextHolder, and nothing
 * here removes it. Each broadcast is handled in order: read the package name, look up its
 * PackageInfo, ask the filter, then pick one listener callback.
 */
package app.safe.core.main.notify.pkg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.base.AppContextHolder;

/**
 * Watches app installs, updates and removals and passes them to the registered listener.
 * Needs AppContextHolder to be set up before register is called.
 */
public class PackageMonitor {
    private static final PackageMonitor INSTANCE = new PackageMonitor();

    public static PackageMonitor getInstance() {
        return INSTANCE;
    }

    public void register(final PackageChangeListener listener, final PackageFilter filter) {
        Context context = AppContextHolder.getInstance().getContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI. Without this scheme the filter would not
        // match them, and no callback would fire.
        intentFilter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                // For "package:com.example.app" the scheme-specific part is "com.example.app".
                // Broadcasts with no data are dropped.
                String pkgName = data == null ? null : data.getSchemeSpecificPart();
                if (pkgName == null) {
                    return;
                }
                // An update sends removed and added with EXTRA_REPLACING, then replaced.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                String action = intent.getAction();
                PackageInfo info = null;
                // A removed package is no longer in PackageManager, so onRemoved always gets null
                // info. A failed lookup also leaves info null, so the filter and listener must
                // accept null.
                if (!Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    try {
                        info = context.getPackageManager().getPackageInfo(pkgName, 0);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
                // A null filter lets every package through.
                if (filter != null && !filter.accept(pkgName, info)) {
                    return;
                }
                // For an update, REMOVED and ADDED both have replacing set and are skipped. Only
                // REPLACED calls onChanged, so the listener sees the update once.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
                    listener.onInstalled(pkgName, info);
                } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    listener.onChanged(pkgName, info);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
                    listener.onRemoved(pkgName, info);
                }
            }
        }, intentFilter);
    }
}
