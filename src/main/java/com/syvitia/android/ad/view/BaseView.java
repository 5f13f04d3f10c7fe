/*
 * Base for self-hosted ad views: holds the ad data, listener, slot position and a per-ad UUID, and
 * provides link opening plus click, show and impression reporting. When attached to an Activity,
 * it adds a headless LifeListenerFragment tagged with the subclass name and hands it the
 * subclass's LifeListener. Subclasses supply close and getLifeListener; setting destroyed stops
 * the delayed visibility reports.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.android.multi.ad.view.LifeListenerFragment;

import java.util.List;
import java.util.UUID;

public abstract class BaseView extends RelativeLayout {

    /**
     * Used as the fragment tag; the ad-data constructor sets it to the subclass name, so each view
     * type finds its own LifeListenerFragment.
     */
    private String tag = "BaseView";
    public boolean destroyed = false;

    public SelfAdInfo adInfo;
    public IGoogleAdmob admobListener;
    public int position;
    public View frameLayout;
    /**
     * Identifies this ad instance in AgentApi show and click reports.
     */
    protected UUID adUuid;

    public AdChannel channel;
    /** Where in the app the ad is shown (set by the show helpers). */
    public String appAdPosition;

    public String lastUrl;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null UUID is replaced with a random one, so reports always carry an id. The XML
     * constructors leave adInfo null and tag as "BaseView".
     */
    public BaseView(Context context, SelfAdInfo adInfo, UUID adUuid, IGoogleAdmob listener) {
        super(context);
        this.adInfo = adInfo;
        this.adUuid = adUuid == null ? UUID.randomUUID() : adUuid;
        this.admobListener = listener;
        tag = getClass().getSimpleName();
    }

    /**
     * An empty and_url returns quietly, without notifying the listener. Otherwise the listener
     * hears the click even when no app can open the link, but the click is reported only when an
     * activity resolves.
     */
    public void openLink(int type) {
        String url = adInfo.getAnd_url();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        Intent adIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because getContext may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (adIntent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(adIntent);
            reportClick();
        }

        if (admobListener != null) {
            admobListener.onClickedAd(type, position);
        }
    }

    public void reportClick() {
        if (adInfo != null) {
            Context context = getContext();
            AgentApi.reportAdClick(context, position, AgentApi.flagFalse, adInfo, adUuid);

            ServerApi.reportClickEvent(context, adInfo, position);
        }
    }

    public void reportImpression() {
        if (adInfo != null) {
            Context context = getContext();
            AgentApi.reportNothing(context, position, AgentApi.flagFalse, adInfo);
        }
    }
    public abstract boolean close();
    public abstract LifeListener getLifeListener();

    /**
     * Sends one show report at once, with duration 0, to both ServerApi and AgentApi. It then
     * posts one DelayedImpressionTask per delay in the saved rules; delays are in milliseconds
     * because they go to postDelayed.
     */
    public void scheduleImpressionChecks(View v) {
        if(v == null || adInfo == null) return;
        Context context = getContext();
        ServerApi.reportShowEvent(context, adInfo, position, 0L);
        String source = AgentApi.flagFalse;
        AgentApi.reportAdShow(context, position, source, 0L, adInfo, adUuid);
        // Re-check the view after each configured delay
        List<Integer> delays = SharedprefApi.getReportShowAdRules(context);
        for (int delay : delays) {
            v.postDelayed(new DelayedImpressionTask(this, v, context, delay), delay);
        }
    }
    /**
     * Reports the given duration only while the ad is not destroyed and the view is still
     * attached, so ads closed or removed before a delay elapses are not counted.
     */
    public void reportVisible(View v, Context context, int duration) {
        if (!destroyed && ViewCompat.isAttachedToWindow(v)) {
            String source = AgentApi.flagFalse;
            AgentApi.reportAdShow(context, position, source, duration, adInfo, adUuid);
        }
    }

    /**
     * Returns null when the view was built with a non-Activity context; then no lifecycle listener
     * is registered.
     */
    public Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    private LifeListenerFragment getLifeFragment(Activity activity) {
        return getLifeFragment(activity.getFragmentManager());
    }

    private LifeListenerFragment getLifeFragment(FragmentManager fragmentManager) {
        LifeListenerFragment current = (LifeListenerFragment)fragmentManager.findFragmentByTag(tag);
        if (current == null) {
            current = new LifeListenerFragment();
            // commitAllowingStateLoss lets the fragment be added even after the activity has saved
            // its state.
            fragmentManager.beginTransaction().add(current, tag).commitAllowingStateLoss();
        }
        return current;
    }

    private void registerLifeListener(Activity activity) {
        if (getLifeListener() != null) {
            getLifeFragment(activity).addLifeListener(getLifeListener());
        }
    }

    public void unregisterLifeListener(Activity activity) {
        if (getLifeListener() != null) {
            getLifeFragment(activity).removeLifeListener();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens on every attach, so lifecycle events start only once the view is in
        // an Activity window.
        Activity activity = getActivity();
        if (activity != null) {
            registerLifeListener(activity);
        }
        android.util.Log.e("BaseView", "onAttachedToWindow:");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        android.util.Log.e("BaseView", "onDetachedFromWindow:");
    }
}
