/*
 * Static helpers that open the app's screens through explicit intents, some choosing the target
 * screen from a permission or stored flags, plus a feedback entry point. Each method starts its
 * activity on the given context at once. Only sendFeedback returns a result.
 */
package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cylerix.android.battery.util.PermissionUtilKt;
import com.cylerix.android.keepsafe.data.ImageCleanFileCache;
import com.cylerix.android.keepsafe.data.model.UselessApk;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.ui.appmanage.AppManageActivity;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanAnimationActivity;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanGlobalManager;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanResultActivity;
import com.cylerix.android.keepsafe.ui.informationprotection.InformationProtectionActivity;
import com.cylerix.android.keepsafe.ui.informationprotection.InformationProtectionEnableActivity;
import com.cylerix.android.keepsafe.ui.informationprotection.InformationProtectionNotificationListActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanGuideActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationListActivity;
import com.syvitia.libs.feedback.ticket.TicketFeedbackConst;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.UserHelper;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.SPHelper;

import java.util.ArrayList;

public class IntentUtil {

    public static void openNotificationCleanGuide(Context context, boolean isShowGuide) {
        NotificationCleanGuideActivity.start(context, isShowGuide);
    }

    public static void openAppManage(Context context) {
        context.startActivity(new Intent(context, AppManageActivity.class));
    }

    public static void openInformationProtection(Context context) {
        // The permission is checked on the application context from BaseApp, not on the passed
        // context. Without it the enable screen opens; with it, the stored flag (default false)
        // picks the list screen over the main screen.
        if (PermissionsHelper.hasPermission(BaseApp.getInstance().getContext(), "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
            if (SPHelper.getInstance().checkFlag("information_protection_direct_open_list", false)) {
                context.startActivity(new Intent(context, InformationProtectionNotificationListActivity.class));
            } else {
                context.startActivity(new Intent(context, InformationProtectionActivity.class));
            }
        } else {
            context.startActivity(new Intent(context, InformationProtectionEnableActivity.class));
        }
    }

    public static void openNotificationClean(Context context) {
        context.startActivity(new Intent(context, NotificationCleanActivity.class));
    }

    public static void openNotificationList(Context context) {
        // Opens the list when at least one notification is counted or the direct-open flag is set;
        // with a count of 0 and the flag at its default false, it falls back to the clean screen.
        if (MainBadgerUtil.Companion.getNotificationCount() > 0 || SPHelper.getInstance().checkFlag("notification_clean_direct_open_list", false)) {
            context.startActivity(new Intent(context, NotificationListActivity.class));
        } else {
            openNotificationClean(context);
        }
    }

    public static void openTrashCleanAnimation(Context context, ArrayList<String> paths, long trashSize, boolean isCleanRam, int from, boolean isFirstRiskScanning, boolean isToBest) {
        // The path list travels through a static field rather than an extra, so it must be set
        // before startActivity and is visible to whatever reads that field next.
        TrashCleanAnimationActivity.pendingTrashList = paths;
        Intent intent = new Intent(context, TrashCleanAnimationActivity.class);
        // These string keys are what the receiving screen looks up, so renaming one here breaks
        // that link.
        intent.putExtra("intent_trash_result_size", trashSize);
        intent.putExtra("is_clean_ram", isCleanRam);
        intent.putExtra("extra_from", from);
        intent.putExtra("is_first_risk_scaning", isFirstRiskScanning);
        intent.putExtra("IS_TO_BEST", isToBest);
        context.startActivity(intent);
    }

    /**
     * Uses the same "extra_from" and size keys as openTrashCleanAnimation.
     */
    public static void openTrashCleanResult(Context context, int from, long trashSize) {
        Intent intent = new Intent(context, TrashCleanResultActivity.class);
        intent.putExtra("extra_from", from);
        intent.putExtra("intent_trash_result_size", trashSize);
        context.startActivity(intent);
    }

    public static void checkCleanState(Context context, long trashSize) {
        UselessApk apk = TrashCleanGlobalManager.getInstance().getUselessApk();

        ArrayList<String> authorizedList = PermissionUtilKt.getRequiredPermissions(context);
        // the result of this check is not used
        if (apk != null && apk.getTotalSize() > 0L || AppInstallReceiver.getAllApps().size() > 0 && authorizedList.size() <= 0
                || !ImageCleanFileCache.INSTANCE.isEmpty()) {
        }
    }

    /**
     * Returns true only when ticket feedback is enabled and a non-empty group id exists; otherwise
     * nothing opens.
     */
    public static boolean sendFeedback(Context context) {
        if (ConfigUtilKt.isTicketFeedbackEnabled()) {
            String gameId = AppUtilsKt.getGroupId(context);
            if (!TextUtils.isEmpty(gameId)) {
                String uid = UserHelper.getUserId();
                String extInfo = null;
                // getLanguageCode also sets Constants.gameId as a side effect.
                String language = LocalManageUtil.getLanguageCode(BaseApp.getInstance().getContext());
                TicketFeedbackConst.startFeedback(context, uid, gameId, extInfo, language);
                return true;
            }
        }
        return false;
    }
}
