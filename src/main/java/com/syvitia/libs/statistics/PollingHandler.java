/*
 * Handler that queues its next poll five minutes ahead on each message. It then sends a run event
 * and a report through AppsFlyerHelper. It also sends a daily interaction event when none is
 * recorded, and any stored HTTP error data.
 */
package com.syvitia.libs.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.event.AppInteractLaunchEvent;
import com.syvitia.libs.statistics.event.AppRunEvent;
import com.syvitia.libs.statistics.event.TagHttpError;

public class PollingHandler  extends Handler {
    private Context context;

    public PollingHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // 5分钟后再次轮询
        this.sendEmptyMessageDelayed(1, 300000);
        IGGAgent.getInstance().onEvent(AppRunEvent.create(context));

        AppsFlyerHelper.report(context, IGGAgent.getUserId(context));
        //每天互动
        String dayInteract = SharedPref.getString(context, "RECORD_DAY_INTERACT", "");
        if(TextUtils.isEmpty(dayInteract))
            IGGAgent.getInstance().onEvent(AppInteractLaunchEvent.create(context));

        String httpErrorData = SharedPref.getString(context, "TAGHTTPERROR");
        // Nothing here clears the stored data, so it is sent again on every poll while it stays
        // stored.
        if(!TextUtils.isEmpty(httpErrorData)){
            TagHttpError event = new TagHttpError();
            event.data = httpErrorData;
            IGGAgent.getInstance().onEvent(event);
        }

        Log.e("PollingHandler", "polling launch");
    }
}
