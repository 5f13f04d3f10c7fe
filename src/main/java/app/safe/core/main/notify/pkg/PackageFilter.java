package app.safe.core.main.notify.pkg;

import android.content.pm.PackageInfo;

/**
 * Chooses which package changes reach a PackageChangeListener.
 */
public interface PackageFilter {
    boolean accept(String pkgName, PackageInfo packageInfo);
}
