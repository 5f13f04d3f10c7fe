package app.safe.core.main.notify.pkg;

import android.content.pm.PackageInfo;

/**
 * Told about apps installed, replaced or removed on the device.
 */
public interface PackageChangeListener {
    void onInstalled(String pkgName, PackageInfo packageInfo);

    void onChanged(String pkgName, PackageInfo packageInfo);

    void onRemoved(String pkgName, PackageInfo packageInfo);
}
