/*
 * Shows a dialog-style activity that presents an ad's app with one main store button and two lists
 * of alternative links, and reports show, click, close and deep-link events for that ad. onCreate
 * reads the ad and the link data from the launching intent and finishes at once if any of it is
 * missing. Otherwise it reports the show, sizes the window and hands off to setupViews. setupViews
 * binds the ad's title, logo and button text, then fills two RecyclerViews. Each click handler
 * changes the shared ad object before openDeepLink launches the link and reports it.
 */
package com.cloud.hisavana.sdk.common.ps;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.data.bean.response.AdPsResponseBody;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.logging.AdLogger;
import com.cloud.hisavana.sdk.manager.tracking.AdEventReporter;
import com.cloud.sdk.commonutil.widget.TranCircleImageView;

import app.device.DisplayInfo;
import app.storage.ImageLoader;

import java.util.List;

public class PsAdActivity extends Activity {
    /**
     * These fields are filled only from the launching intent in onCreate. All four must be
     * present, with gpLink non-empty, or the activity finishes before setupViews reads them.
     */
    private List<AdPsResponseBody.PsLinkListDTO> psLinks;
    private List<String> gpLinks;
    private String gpLink;
    private AdsDTO ad;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTitle(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_ps);

        if (getIntent() != null) {
            // Each extra is taken only when it has the expected type. Otherwise the field stays
            // null and the check below closes the activity.
            if (getIntent().getSerializableExtra("tag_ad_bean") != null
                    && getIntent().getSerializableExtra("tag_ad_bean") instanceof AdsDTO) {
                ad = (AdsDTO) getIntent().getSerializableExtra("tag_ad_bean");
            }

            if (getIntent().getSerializableExtra("responseData") != null
                    && getIntent().getSerializableExtra("responseData") instanceof AdPsResponseBody.DataDTO) {
                AdPsResponseBody.DataDTO responseData = (AdPsResponseBody.DataDTO) getIntent().getSerializableExtra("responseData");
                if (responseData != null) {
                    psLinks = responseData.getPsLinkList();
                    gpLinks = responseData.getGpLinkList();
                }
            }
            gpLink = getIntent().getStringExtra("gplink");
        }
        // Missing data ends the activity here, so setupViews and the click handlers can use these
        // fields without null checks. Empty lists still pass this check.
        if (ad == null || TextUtils.isEmpty(gpLink) || psLinks == null || gpLinks == null) {
            AdLogger.getInstance().log("ssp", "PsAdActivity --> data null");
            finish();
            return;
        }
        AdEventReporter.reportShow(ad, gpLinks, psLinks);
        // The width is the display width minus 48dp, and the height fills the screen.
        getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth()
                - DisplayInfo.dpToPx(48.0f), ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside touches don't dismiss the dialog, and back presses are ignored. Closing is left
        // to the cancel icon or a configuration change.
        setFinishOnTouchOutside(false);
        setupViews();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled.
    }

    private void setupViews() {
        TranCircleImageView ivIcon = findViewById(R.id.ivIcon);
        ImageView ivCancel = findViewById(R.id.ivCancel);
        TextView tvName = findViewById(R.id.tvName);
        TextView tvBtn = findViewById(R.id.tvBtn);
        RecyclerView rvRecycler = findViewById(R.id.recycler);
        RecyclerView rvRecommend = findViewById(R.id.recycler_recommend);

        final String appName = ad.getApplicationTitle();
        if (!TextUtils.isEmpty(appName)) {
            tvName.setText(appName);
        }

        if (ad.getNativeObject() != null) {
            if (ad.getNativeObject().getLogo() != null
                    && !TextUtils.isEmpty(ad.getNativeObject().getLogo().getUrl())) {
                ImageLoader.load(ad.getNativeObject().getLogo().getUrl(), ivIcon);
            }
            String cta = ad.getNativeObject().getButtonTxt(ad.getInstallApk());
            if (!TextUtils.isEmpty(cta)) {
                tvBtn.setText(cta);
            }
        }

        // The main button reports event 1 and marks the called URL type as 1. It also clears the
        // PS app name so a value from an earlier recommendation click isn't reported with the main
        // link.
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventReporter.reportEvent(ad, 1);
                ad.setCalledUrlType(1);
                ad.setPslinkAppName("");
                openDeepLink(gpLink);
            }
        });

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping cancel reports event 3 before closing.
                AdEventReporter.reportEvent(ad, 3);
                finish();
            }
        });

        GpLinkAdapter gpAdapter = new GpLinkAdapter(PsAdActivity.this, gpLinks);
        LinearLayoutManager llmGp = new LinearLayoutManager(PsAdActivity.this);
        llmGp.setOrientation(RecyclerView.HORIZONTAL);
        rvRecycler.setLayoutManager(llmGp);
        rvRecycler.addItemDecoration(new SpacingDecoration());
        rvRecycler.setAdapter(gpAdapter);

        final PsLinkAdapter psAdapter = new PsLinkAdapter(PsAdActivity.this, psLinks);
        RecyclerView.LayoutManager lmPs;
        // Two or three recommended links use a grid with that many columns, so they share a single
        // row. Any other count, including zero, one or more than three, uses a horizontally
        // scrolling list.
        if (psLinks.size() == 2) {
            lmPs = new GridLayoutManager(PsAdActivity.this, 2);
        } else if (psLinks.size() == 3) {
            lmPs = new GridLayoutManager(PsAdActivity.this, 3);
        } else {
            lmPs = new LinearLayoutManager(PsAdActivity.this);
            ((LinearLayoutManager) lmPs).setOrientation(RecyclerView.HORIZONTAL);
        }
        rvRecommend.setLayoutManager(lmPs);
        rvRecommend.addItemDecoration(new SpacingDecoration());
        // A recommended item click reports event 2, sets the called URL type to 2 and records the
        // tapped item's app name before the link opens.
        psAdapter.setOnItemClickListener(new PsLinkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String url, String appName) {
                AdEventReporter.reportEvent(ad, 2);
                ad.setCalledUrlType(2);
                ad.setPslinkAppName(appName);
                openDeepLink(url);
            }
        });
        rvRecommend.setAdapter(psAdapter);
    }

    /**
     * Opens the URL with ACTION_VIEW in a new task. The URL is stored on the ad and reported only
     * if startActivity doesn't throw, for example when no app handles the URI. On failure the
     * error is only logged, and the dialog stays open.
     */
    private void openDeepLink(String deepLinkUrl) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(deepLinkUrl));
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            ad.setDeepLinkUrlFirst(deepLinkUrl);
            AdEventReporter.reportDeepLinkOpened(ad);
        } catch (Throwable t) {
            AdLogger.getInstance().logMessage("deepLinkUrl error - " + Log.getStackTraceString(t));
        }
    }

    /**
     * When the system delivers a configuration change here, the dialog closes instead of laying
     * itself out again.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        finish();
    }

    /**
     * Puts 5dp on each side of an item that faces a neighbour, so adjacent items end up 10dp apart
     * and the outer edges get none. For three items, item 0 gets right 5, item 1 gets 5 and 5, and
     * item 2 gets left 5. A single item matches the first branch and keeps a 5dp right gap.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing = DisplayInfo.dpToPx(5.0f);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // A view without an adapter position gets -1 here. It falls through to the last branch
            // and gets spacing on both sides.
            int itemPosition = parent.getChildAdapterPosition(view);
            int lastPosition = parent.getAdapter().getItemCount() - 1;
            if (itemPosition == 0) { // 第一项左侧不留间距
                outRect.left = 0;
                outRect.right = spacing;
            } else if (itemPosition == lastPosition) { // 最后一项右侧不留间距
                outRect.left = spacing;
                outRect.right = 0;
            } else {
                outRect.left = outRect.right = spacing;
            }
        }
    }
}
