/*
 * Vault home screen with three tabs, for pictures, videos and files, each backed by a fragment
 * built once and kept in a list. handleIntent records the entry and can request storage
 * permission. It picks the start tab from the "intent_from_nav" extra and stores in KeyValueStore
 * whether two background services are running. The title bar's right button opens
 * RecycleMediaActivity, and its badge follows a KeyValueStore flag on each resume. A permission
 * grant is broadcast as StorePermissionCommand.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.safebox.data.local.dao.LockFileDao;
import com.cylerix.android.safebox.command.StorePermissionCommand;
import com.cylerix.android.safebox.ui.savebox.recycle.RecycleMediaActivity;
import com.google.android.material.tabs.TabLayout;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.CommonUtil;
import app.storage.KeyValueStore;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.DrawableIds;

import java.util.ArrayList;
import java.util.List;

public class SafeBoxActivity extends BaseActivity {
    /**
     * Assigned by SafeBoxActivity_ViewBinding.
     */
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * titles and fragments are parallel lists in tab order, and TabPagerAdapter reads both by page
     * index.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();
    int intentFrom;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_save_box;
    }

    @Override
    protected void handleIntent() {
        if (getIntent().getBooleanExtra("is_rouse_notification", false)) {
            logEvent("WakeNotificationVaultClick");
        }
        KeyValueStore.getInstance().putBoolean("to_safe_box", true);
        String value = getIntent().getStringExtra("intent_from_nav");
        intentFrom = getIntent().getIntExtra("intent_from", 0);
        // Permission is requested only when the launch extra equals 10004 and either storage
        // permission is missing.
        if (intentFrom == 10004 && !hasStoragePermission()) {
            requestStoragePermission(this, this);
        }
        if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(value)) {
            // Maps the navigation extra to a tab index, 0 for pictures, 1 for videos and 2 for
            // files, matching the order fragments are added; unknown values leave the pager where
            // it is.
            switch (value) {
                case "intent_from_nav_picture":
                    viewPager.setCurrentItem(0);
                    break;
                case "intent_from_nav_video":
                    viewPager.setCurrentItem(1);
                    break;
                case "intent_from_nav_file":
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
        // Both service flags are rewritten on every handleIntent call, true when the named service
        // class is running and false otherwise.
        boolean isRunning = CommonUtil.isServiceRunning(getApplicationContext(), "com.cylerix.android.safebox.service.HSafeMediaService");
        if (isRunning) {
            KeyValueStore.getInstance().putBoolean("sp_safe_media_service_alive", true);
        } else {
            KeyValueStore.getInstance().putBoolean("sp_safe_media_service_alive", false);
        }
        boolean isRunning2 = CommonUtil.isServiceRunning(getApplicationContext(), "com.cylerix.android.safebox.service.RecycleBinService");
        if (isRunning2) {
            KeyValueStore.getInstance().putBoolean("sp_recycle_bin_service_alive", true);
        } else {
            KeyValueStore.getInstance().putBoolean("sp_recycle_bin_service_alive", false);
        }
    }

    @Override
    protected void initBeforeView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        logEvent("LockVault_Home_Show");
        initTitleBar();
        new LockFileDao();
        titleBar.setSubPageTitle(ResStrings.home_txt_album);
        titleBar.setPageRightBtn(this, DrawableIds.ic_recycle_bin, -1);
        // Titles and fragments are added in the same order, and that order must match the tab
        // indices used in handleIntent.
        titles.add(getResources().getString(ResStrings.image));
        titles.add(getResources().getString(ResStrings.video));
        titles.add(getResources().getString(ResStrings.file));
        fragments.add(new SavePicFragment());
        fragments.add(new SaveVideoFragment());
        fragments.add(new FileFragment());
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // A limit of 2 keeps all three pages created alongside the current one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabPagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's getPageTitle values, which come
        // from the same titles list as the manual tabs above.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // The debug label reads SafeVidClick for every position other than 0, the file tab
                // included; the logged event itself follows the position.
                L.debug("onTabReselected :" + (tab.getPosition() == 0 ? "SafePicClick" : "SafeVidClick"));
                if (tab.getPosition() == 0) {
                    logEvent("SafePicClick");
                } else if (tab.getPosition() == 1) {
                    logEvent("SafeVidClick");
                } else if (tab.getPosition() == 2) {
                    logEvent("VaultFilesClick");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                L.debug("onTabSelected :" + (tab.getPosition() == 0 ? "SafePicClick" : "SafeVidClick"));
                if (tab.getPosition() == 0) {
                    logEvent("SafePicClick");
                } else if (tab.getPosition() == 1) {
                    logEvent("SafeVidClick");
                } else if (tab.getPosition() == 2) {
                    logEvent("VaultFilesClick");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge defaults to shown when the flag was never stored. It is checked on each
        // resume, so it updates after returning from the recycle bin.
        if (KeyValueStore.getInstance().getBoolean("flag_recycle_bin_new", true)) {
            titleBar.showRightBadge(true);
        } else {
            titleBar.showRightBadge(false);
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        logEvent("LockVault_RecycleBin_Click");
        Intent intent = new Intent(this, RecycleMediaActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears state only when the activity is closing; after clearState,
        // TabPagerAdapter.getCount returns 0.
        if (isFinishing()) {
            clearState();
        }
    }

    private void clearState() {
        viewPager = null;
        if (titles != null) {
            titles.clear();
        }
        if (fragments != null) {
            fragments.clear();
        }
        titles = null;
        fragments = null;
    }

    public boolean hasStoragePermission() {
        // Both write and read storage permission must be held, checked against the application
        // context.
        Context context = BaseApp.getInstance().getContext();
        return PermissionsHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    public void requestStoragePermission(Context context, Object listener) {
        PermissionsHelper.requestPermissions(context, listener, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> permissions) {
        // Posts StorePermissionCommand so subscribed screens can react.
        EventBus.getDefault().post(new StorePermissionCommand());
    }

    /**
     * FragmentPagerAdapter that serves the prebuilt fragments by index instead of creating new
     * ones in getItem.
     */
    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }
}
