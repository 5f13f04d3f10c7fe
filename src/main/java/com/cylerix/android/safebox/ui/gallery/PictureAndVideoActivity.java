/*
 * Shows pictures and videos as two swipeable pages, a PictureFragment and a VideoFragment in a
 * ViewPager whose tabs come from a TabLayout. initViews fills two parallel lists, page titles and
 * page fragments, which the inner adapter reads by position, and links the tabs to the pager.
 * initData then picks the starting page from an intent extra and writes to the key-value store
 * whether the media service is running, a flag both fragments check when a folder is tapped. Tab
 * taps are logged, and the media selection state passes through the saved-instance bundle.
 */
package com.cylerix.android.safebox.ui.gallery;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.google.android.material.tabs.TabLayout;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.CommonUtil;
import app.storage.KeyValueStore;

import java.util.ArrayList;

/**
 * Description : 添加照片&视频页面.
 */

public class PictureAndVideoActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Set in initData from the intent: "intent_from_save_picture" selects page 0, and any other
     * non-null value selects page 1.
     */
    String saveBoxFrom;//记录来源
    /**
     * Index i here is the title of the fragment at index i in pageFragments and of tab i, so both
     * lists must be filled in the same order.
     */
    ArrayList<String> pageTitles = new ArrayList<>();

    ArrayList<Fragment> pageFragments = new ArrayList<>();
    /**
     * Its state is restored from the bundle in initViews and written back in onSaveInstanceState.
     */
    private com.cylerix.android.safebox.collection.MediaSelectCollection mediaSelector = new com.cylerix.android.safebox.collection.MediaSelectCollection(BaseApp.getInstance().getContext());

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onDestroy() {
        viewPager = null;
        // The lists are emptied before being dropped, and getCount checks for null, so a pager
        // queried afterwards sees zero pages.
        if (pageTitles != null) {
            pageTitles.clear();
        }
        if (pageFragments != null) {
            pageFragments.clear();
        }
        pageTitles = null;
        pageFragments = null;
        tabLayout = null;
        mediaSelector = null;
        saveBoxFrom = null;
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_picture_video;
    }

    @Override
    protected void initData() {
        // Needs viewPager, which initViews sets. With no extra, the pager stays on its first page.
        saveBoxFrom = getIntent().getStringExtra("intent_from_save_box");
        if (saveBoxFrom != null) {
            if (saveBoxFrom.equals("intent_from_save_picture")) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(1);
            }
        }
        // The service is matched by its class name as a string, so renaming that class makes the
        // flag always false. The flag is rewritten each time this screen is set up.
        if (CommonUtil.isServiceRunning(getApplicationContext(), "com.cylerix.android.safebox.service.HMediaService")) {
            KeyValueStore.getInstance().putBoolean("sp_media_service_alive", true);
        } else {
            KeyValueStore.getInstance().putBoolean("sp_media_service_alive", false);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initToolbar();
        titleBar.setSubPageTitle(ResStrings.i6_pictures_video);

        mediaSelector.onRestoreState(savedInstanceState);
        // 初始化fragments
        pageTitles.add(getResources().getString(ResStrings.image));
        pageTitles.add(getResources().getString(ResStrings.video));
        pageFragments.add(new PictureFragment());
        pageFragments.add(new VideoFragment());
        tabLayout = (TabLayout) findViewById(IdRes.tabLayout);
        viewPager = (ViewPager) findViewById(IdRes.viewPager);
        PictureAndVideoPagerAdapter adapter = new PictureAndVideoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page, labelled with getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void registerEvents() {
        // Reselecting the current tab logs the same event as selecting it. Positions other than 0
        // and 1 log nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    logEvent("AddPicClick");
                } else if (tab.getPosition() == 1) {
                    logEvent("AddVidClick");
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    logEvent("AddPicClick");
                } else if (tab.getPosition() == 1) {
                    logEvent("AddVidClick");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    public class PictureAndVideoPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public PictureAndVideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment instances built in initViews. This method and getPageTitle
            // assume position is below the list size.
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments == null ? 0 : pageFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mediaSelector.onSaveState(outState);
    }
}
