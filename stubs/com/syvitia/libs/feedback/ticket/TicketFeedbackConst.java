// Stand-in for the ticket feedback SDK (outside web service): opens the ticket form URL.
package com.syvitia.libs.feedback.ticket;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for the ticket-feedback SDK's entry point (an outside web service): opens the ticket
 * form for this user and product in the browser. baseUrl is a setting; the form's host is not
 * reachable here.
 */
public class TicketFeedbackConst {

    public static String baseUrl = "https://ticket.example/feedback";

    public static void startFeedback(Context context, String uid, String gameId, String extInfo, String language) {
        if (context == null || TextUtils.isEmpty(gameId)) {
            return;
        }
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("game_id", gameId)
                .appendQueryParameter("uid", uid == null ? "" : uid)
                .appendQueryParameter("lang", language == null ? "" : language);
        if (!TextUtils.isEmpty(extInfo)) {
            builder.appendQueryParameter("ext", extInfo);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
