/*
 * Removes duplicate entries by package name from lists of local apps or resolved activities.
 */
package com.cylerix.android.keepsafe.lock.util;

import android.content.pm.ResolveInfo;

import com.cylerix.android.keepsafe.lock.data.model.LocalApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataUtil {
    /**
     * The first entry seen for each package wins and later duplicates are dropped. Output order
     * follows HashMap iteration rather than input order, and an empty source gives an empty list.
     */
    public static List<LocalApp> distinctLocalApps(List<LocalApp> source){
        Map<String, LocalApp> map = new HashMap<>();
        for (LocalApp localApp : source) {
            if (!map.containsKey(localApp.getPackageName())) {
                map.put(localApp.getPackageName(), localApp);
            }
        }
        List<LocalApp> result = new ArrayList<>();
        for (Map.Entry<String, LocalApp> entry : map.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }

    public static List<ResolveInfo> distinctResolveInfos(List<ResolveInfo> source) {
        Map<String, ResolveInfo> map = new HashMap<>();
        for (ResolveInfo resolveInfo : source) {
            // Keys come from activityInfo.packageName, so each ResolveInfo must carry an
            // activityInfo.
            if (!map.containsKey(resolveInfo.activityInfo.packageName)) {
                map.put(resolveInfo.activityInfo.packageName, resolveInfo);
            }
        }
        List<ResolveInfo> result = new ArrayList<>();
        for (Map.Entry<String, ResolveInfo> entry : map.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }
}
