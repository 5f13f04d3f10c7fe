/*
 * Groups an app's package name, its AppInfo and an installed flag, all as public mutable fields.
 */
package com.cylerix.android.keepsafe.command;

import com.cylerix.android.keepsafe.data.model.AppInfo;

public class AppInstallCommand {
     public boolean installed;
     public String packageName;
     public AppInfo appInfo;
}
