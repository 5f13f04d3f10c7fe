/*
 * Screen for recently deleted items: a three-tab pager of image, video and file recycle pages
 * under a title bar that switches between browse and edit modes. Title bar taps and page changes
 * are broadcast as RecycleSelectCommand events that the page fragments react to. A progress
 * overlay shows while a batch delete runs: it opens on RecycleProgressCommand, counts up on
 * UpdateRecycleCountCommand and closes on RecycleCompleteCommand or when the user confirms the
 * stop dialog. On start it also reopens the overlay if stored flags say the delete service is
 * still running.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.command.RecycleCompleteCommand;
import com.cylerix.android.safebox.command.RecycleProgressCommand;
import com.cylerix.android.safebox.command.UpdateRecycleCountCommand;
import com.cylerix.android.safebox.command.RecycleSelectCommand;
import com.cylerix.android.safebox.ui.dialog.InterruptRecycleDialog;
import com.google.android.material.tabs.TabLayout;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.pelrivik.android.base.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class RecycleMediaActivity extends BaseActivity {
  TabLayout tabLayout;
  ViewPager viewPager;
  RelativeLayout progressView;
  TextView totalCount;
  TextView addNum;
  TextView progressText;
  Button btnStop;

  ArrayList<String> pageTitles = new ArrayList<>();
  ArrayList<Fragment> pageFragments = new ArrayList<>();
  private boolean isEditMode;
  /**
   * Next select-all value to broadcast; starts true and goes back to true whenever edit mode ends.
   */
  private boolean isSelectAll = true;
  /**
   * -1 means no page has been reported yet.
   */
  private int lastPageIndex = -1;
  private InterruptRecycleDialog interruptDialog;

  private void initRecycleTitleBar() {
    initToolbar();
    titleBar.setSubPageTitle(R.string.recent_delete);
    titleBar.setPageRightBtn(this, -1, R.string.edit);
  }

  private void initTabs() {
    pageTitles.add(getResources().getString(R.string.image));
    pageTitles.add(getResources().getString(R.string.video));
    pageTitles.add(getResources().getString(R.string.file));
    // Fragment instances are built once here and handed out by RecyclePagerAdapter; their order
    // must match the three titles above.
    pageFragments.add(new RecyclePicFragment());
    pageFragments.add(new RecycleVideoFragment());
    pageFragments.add(new RecycleFileFragment());
    TabLayout.Tab viewSafeAlbum = tabLayout.newTab();
    viewSafeAlbum.setText(pageTitles.get(0));
    tabLayout.addTab(viewSafeAlbum);
    viewSafeAlbum = tabLayout.newTab();
    viewSafeAlbum.setText(pageTitles.get(1));
    tabLayout.addTab(viewSafeAlbum);
    viewSafeAlbum = tabLayout.newTab();
    viewSafeAlbum.setText(pageTitles.get(2));
    tabLayout.addTab(viewSafeAlbum);
    RecyclePagerAdapter adapter = new RecyclePagerAdapter(getSupportFragmentManager());
    // A limit of 2 keeps all three pages alive from any position, so no page is torn down when
    // switching tabs.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(adapter);
    // setupWithViewPager rebuilds the tabs from the adapter's page titles, replacing the three
    // added above.
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override
  public void onBackClick() {
    // In edit mode the left button toggles select all. Trace: the first tap posts true and shows
    // "unselect all", then isSelectAll becomes false; the next tap posts false and shows "select
    // all".
    if (isEditMode) {
      if (isSelectAll) {
        logEvent("VaultRecentlyDeletedSelectAllClick");
        titleBar.setLeftText(this, R.string.unselect_all, 0);
      } else {
        logEvent("VaultRecentlyDeletedDeselectAllClick");
        titleBar.setLeftText(this, R.string.select_all, 0);
      }
      EventBus.getDefault().post(new RecycleSelectCommand(isSelectAll, true));
      isSelectAll = !isSelectAll;
    } else {
      finish();
    }
  }

  @Override
  public void onRightClick() {
    // Each branch broadcasts its command and updates the title bar before the flag is flipped at
    // the end.
    if (!isEditMode) {
      titleBar.setPageRightBtn(this, -1, R.string.dialog_btn_cancel);
      titleBar.setSubPageTitle(null);
      titleBar.setLeftText(this, R.string.select_all, 0);
      EventBus.getDefault().post(new RecycleSelectCommand(false, true));
      logEvent("VaultRecentlyDeletedSelectClick");
    } else {
      logEvent("VaultRecentlyDeletedCancelClick");
      resetTitleBar();
      EventBus.getDefault().post(new RecycleSelectCommand(false, false));
    }
    isEditMode = !isEditMode;
    L.log("Delete " + isEditMode);
  }

  private void resetTitleBar() {
    titleBar.setPageRightBtn(this, -1, R.string.edit);
    titleBar.setSubPageTitle(R.string.recent_delete);
    // Restores the back arrow; isSelectAll goes back to true so the next edit session starts with
    // select all.
    titleBar.setLeftText(this, R.string.no_data, R.drawable.ic_back);
    isSelectAll = true;
  }

  private void registerRecycleEvents() {
    // All three subscriptions deliver on the main thread, since their handlers touch views, and
    // end with the activity's lifecycle.
    EventBus.getDefault().toObservable(RecycleProgressCommand.class).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()
    ).subscribe(this::onProgressCommand, e -> L.log("RecycleProgressCommand error >>> " + e.toString()));
    EventBus.getDefault().toObservable(UpdateRecycleCountCommand.class).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()
    ).subscribe(this::onCountCommand, e -> L.log("UpdateRecycleCountCommand error: " + e.getMessage()));
    EventBus.getDefault().toObservable(RecycleCompleteCommand.class).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()
    ).subscribe(this::onCompleteCommand, e -> L.log("RecycleBinService RecycleCompleteCommand error1 >>> " + e.toString()));
  }

  public void onProgressCommand(RecycleProgressCommand command) throws Exception {
    showDeleteProgress(command.progress);
  }

  public void onCountCommand(UpdateRecycleCountCommand event) throws Exception {
    L.log("UpdateRecycleCountCommand : " + event.count);
    // Shows the number processed so far as plain text.
    addNum.setText(event.count + "");
  }

  public void onCompleteCommand(RecycleCompleteCommand command) throws Exception {
    L.log("RecycleBinService RecycleCompleteCommand progressView gone");
    progressView.setVisibility(View.GONE);
    // Re-enables the title bar control that the overlay disabled.
    titleBar.setMediaEditClickable(true);
    ToastUtils.show(R.string.toast_delete_pic_success);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_recycle_media;
  }

  @Override
  protected void initLoadingView() {
  }

  @Override
  protected void initBeforeView() {
  }

  @Override
  protected void initListener() {
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Switching tabs while editing leaves edit mode and tells the pages to clear their
        // selection; reselecting the same page changes nothing.
        if (isEditMode && lastPageIndex != position) {
          isEditMode = false;
          resetTitleBar();
          EventBus.getDefault().post(new RecycleSelectCommand(false, false));
        }
        lastPageIndex = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    btnStop.setOnClickListener(v -> {
      logEvent("VaultRecentlyStopDeleteDialogShow");
      showInterruptDialog();
    });
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    initRecycleTitleBar();
    initTabs();
    // Opening the screen clears the stored new-item flag.
    KeyValueStore.getInstance().putBoolean("flag_recycle_bin_new", false);

    Typeface mType = Typeface.createFromAsset(getAssets(), "fonts/dinot-cond.ttf");
    addNum.setTypeface(mType);
    totalCount.setTypeface(mType);

    // Alive but not completed means a delete started earlier is still running, so the overlay
    // shows at once with the stored batch size, before any progress event arrives.
    if (KeyValueStore.getInstance().getBoolean("sp_recycle_bin_service_alive", false) &&
        !KeyValueStore.getInstance().getBoolean("handler_recycle_bin_completed", false)) {
      L.log("media service （ alive ） selector activity");
      progressView.setVisibility(View.VISIBLE);
      titleBar.setMediaEditClickable(false);

      totalCount.setText(String.format(getString(R.string.lock_total_count), String.valueOf(KeyValueStore.getInstance().getInt("sp_safe_delete_media_count", 0))));

    } else {
      L.log("media service （ dead ）selector activity");
    }
    // Subscribed after the initial overlay state is set, so a later event overrides it.
    registerRecycleEvents();
  }

  private void showDeleteProgress(int totalSize) {
    progressView.setVisibility(View.VISIBLE);
    titleBar.setMediaEditClickable(false);
    totalCount.setText(String.format(getString(R.string.lock_total_count), String.valueOf(totalSize)));
    progressText.setText(R.string.progress_text_delete_pic);
    btnStop.setText(R.string.btn_stop_delete);
  }

  private void showInterruptDialog() {
    // Only one dialog is built at a time; each callback drops the reference so the next Stop tap
    // creates a fresh one.
    if (interruptDialog == null) {
      interruptDialog = new InterruptRecycleDialog();
      interruptDialog.setCallback(new InterruptRecycleDialog.RecycleDialogCallback() {
        @Override
        public void onConfirm() {
          // Confirm hides the overlay and re-enables editing here; this callback posts no event
          // itself.
          progressView.setVisibility(View.GONE);
          titleBar.setMediaEditClickable(true);
          interruptDialog = null;
          logEvent("VaultRecentlyStopDeleteDialogConfirmClick");
        }

        @Override
        public void onCancel() {
          interruptDialog = null;
          logEvent("VaultRecentlyStopDeleteDialogCancelClick");
        }
      });
    }
    interruptDialog.show(getSupportFragmentManager(), InterruptRecycleDialog.class.getName());
  }

  /**
   * Serves the prebuilt fragments and titles from the activity's lists, so position i maps to tab
   * i.
   */
  public class RecyclePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public RecyclePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return pageFragments.get(position);
    }

    @Override
    public int getCount() {
      return pageFragments != null ? pageFragments.size() : 0;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
      return pageTitles.get(position);
    }
  }
}
