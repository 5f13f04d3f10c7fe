/*
 * Shared UI helpers for an Android app. They debounce taps with one static timestamp, pull the
 * first integer out of a string, and turn an event time into a relative label. They also share a
 * file through a chooser that offers only the packages on a configured list, and scroll a
 * RecyclerView so a given position sits at the top or comes into view. The methods do not call one
 * another, and only isFastClick keeps state between calls.
 */
package com.cylerix.android.safebox.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.safebox.R;
import com.pelrivik.android.base.utils.UriUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
    /**
     * Wall-clock time of the last tap that isFastClick accepted, shared by every caller in the
     * process and not synchronized.
     */
    private static long lastClickTime;

    /**
     * Returns true when less than 500 ms has passed since the last accepted tap, and otherwise
     * records now as the new accepted tap.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected tap does not move lastClickTime, so the window is measured from the last
        // accepted tap: accepted at 1000, 1300 is rejected, 1600 gives 600 and is accepted. A
        // difference of 0 (same millisecond) or a negative one (clock moved back) counts as not
        // fast.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    //提取字符串中的整型数字
    public static int extractNumber(String str) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(str);
        // If str has no digit run, find() returns false and group() throws IllegalStateException;
        // a run too large for int makes parseInt throw NumberFormatException.
        matcher.find();
        return Integer.parseInt(matcher.group());
    }

    /**
     * 显示通知时间样式
     */
    public static String formatTimeAgo(Context context, long time) {
        String timeStr = "";
        // Whole elapsed minutes, truncated, so 59 s gives 0, which the next branch shows as 1
        // minute.
        long timedistance = (System.currentTimeMillis() - time) / 1000 / 60;
        if (timedistance <= 60) {
            if (timedistance == 0) {
                timedistance = 1;
            }
            timeStr = context.getResources().getString(R.string.notification_minute, String.valueOf(timedistance));
        } else {
            // Whole hours, truncated: 150 minutes gives 2, and 61 minutes gives 1.
            timedistance = timedistance / 60;
            if (timedistance <= 24) {
                timeStr = context.getResources().getString(R.string.notification_hour, String.valueOf(timedistance));
            } else {
                // Between 25 and 48 whole hours shows the yesterday label; anything older falls
                // back to a formatted date.
                if (timedistance <= 48) {
                    timeStr = context.getResources().getString(R.string.time_yesterday);
                } else {
                    timeStr = TimeUtil.formatDate(time);
                }
            }
        }
        return timeStr;
    }

    public static void shareFile(Context context, String path, String type) {
        // Package names allowed as share targets; any other app that can handle the MIME type is
        // left out.
        List<String> mediaList = Arrays.asList(context.getResources().getStringArray(R.array.share_media_list));
        List<String> addedpacks = new ArrayList<>();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        Uri uri = UriUtils.getUriForFile(context, new File(path));
        emailIntent.setType(type);
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> appList = pm.queryIntentActivities(emailIntent, 0);
            if (appList.isEmpty()) {
                return;
            }
            List<Intent> targetShareIntents = new ArrayList<>();
            String pkg;
            for (ResolveInfo info : appList) {
                Intent targetIntent = new Intent();
                targetIntent.setAction(Intent.ACTION_SEND);
                targetIntent.setType(type);
                targetIntent.putExtra(Intent.EXTRA_STREAM, uri);
                ActivityInfo activityInfo = info.activityInfo;
                pkg = activityInfo.packageName;
                // A package can expose several ACTION_SEND activities, so addedpacks keeps one
                // package-targeted intent per package in query order.
                if (mediaList.contains(pkg)) {
                    if (!addedpacks.contains(pkg)) {
                        addedpacks.add(pkg);
                        targetIntent.setPackage(pkg);
                        targetShareIntents.add(targetIntent);
                    }
                }
            }
            // The first allowed package becomes the chooser's main intent and the rest go in
            // EXTRA_INITIAL_INTENTS. When no listed package matched, remove(0) throws, and the
            // catch below logs it without showing anything.
            Intent chooserIntent = Intent.createChooser(
                    targetShareIntents.remove(0), context.getString(R.string.nav_share_title));
            if (chooserIntent == null) {
                return;
            }
            // Add remaining Intents
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    targetShareIntents.toArray(new Parcelable[]{}));

            context.startActivity(chooserIntent);
        } catch (Exception ex) {
            L.log("Unable to email logs " + ex.toString());
        }
    }

    public static void scrollToPositionVisible(LinearLayoutManager layoutManager, RecyclerView recycler, int position) {
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position <= firstItem ){
            //the item which is want to scroll to is on the top
            recycler.scrollToPosition(position);
        } else if ( position <= lastItem ){
            //the item is in screen
            int top = recycler.getChildAt(position - firstItem).getTop();
            // getChildAt indexes attached children, so position - firstItem gives the on-screen
            // child: with firstItem 10 and position 13 it is child 3. Scrolling by its top offset
            // moves that item to the top edge.
            recycler.scrollBy(0, top);
        } else {
            //the item is in the bottom of screen
            recycler.scrollToPosition(position);
        }
    }
}
