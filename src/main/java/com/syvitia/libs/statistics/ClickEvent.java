/*
 * Posts a prepared array of behaviour records without retrying, using the SharedPref key
 * BEHAVIOR_CONTENT_NEW to hold records not yet delivered. On success, the stored value is replaced
 * by extraContent, or removed when there is none. On failure, the sent behaviors are written back,
 * plus extraContent when it has fewer than 1000 items, and both fields are dropped.
 */
package com.syvitia.libs.statistics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.syvitia.libs.base.common.SharedPref;

public class ClickEvent extends BaseEvent{

    private JsonArray behaviors;
    private JsonArray extraContent;
    public boolean enabled;

    /**
     * enabled is public and read by isEnabled on each report, so it can be changed after
     * construction.
     */
    public ClickEvent(boolean enabled) {
       this.enabled = enabled;
    }

    public void setBehaviors(JsonArray behaviors) {
        this.behaviors = behaviors;
    }

    public void setExtraContent(JsonArray extraContent) {
        this.extraContent = extraContent;
    }

    @Override
    protected boolean isEnabled(Context context) {
        return enabled;
    }

    @Override
    protected void onSuccess(Context context) {
        SharedPref.remove(context, "BEHAVIOR_CONTENT_NEW");
        if (extraContent != null) {
            SharedPref.putString(context, "BEHAVIOR_CONTENT_NEW", extraContent.toString());
        }
    }

    @Override
    protected JsonArray buildBody(Context context) {
        // Returns the array itself, so the base class posts and caches this same object; it is
        // null if setBehaviors was never called.
        return behaviors;
    }

    @Override
    public void onResult(Context context, String errorMsg) {
        if(behaviors == null){
            return;
        }
        // An extraContent of 1000 or more items is left out of what is saved.
        if(extraContent != null && extraContent.size() < 1000){
            behaviors.addAll(extraContent);
        }
        SharedPref.remove(context, "BEHAVIOR_CONTENT_NEW");
        SharedPref.putString(context, "BEHAVIOR_CONTENT_NEW", behaviors.toString());
        // Clearing both fields means a second onResult call on this instance returns early and
        // saves nothing.
        behaviors = null;
        extraContent = null;
    }

    @Override
    protected boolean shouldRetry() {
        // No retry is needed, since onResult has already saved the failed records back.
        return false;
    }
}
