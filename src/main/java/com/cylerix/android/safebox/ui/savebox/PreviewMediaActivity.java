/*
 * Shows a swipeable full-screen preview of the Media list passed in the launch intent, with one
 * PreviewFragment per page, and lets the user share the current item, move it out through
 * PreviewEditDialog, or delete it. handleIntent loads the list and the start page, and
 * onPageSelected keeps currentPos in step with the pager. The move-out and delete paths first
 * store the targeted item in currentMedia, which the later removal steps read. Removal steps the
 * pager back when the last page goes and finishes once the list is empty. On leaving, the
 * remaining list is returned as the activity result and a changed page position is saved to
 * KeyValueStore.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.safebox.data.local.dao.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.command.UpdateSingleEditCommand;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.ui.dialog.CommonRemindDialog;
import com.cylerix.android.safebox.ui.dialog.PreviewEditDialog;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;
import com.cylerix.android.safebox.widget.PreviewViewPager;

import java.util.ArrayList;

public class PreviewMediaActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PreviewFragment.OnFragmentInteractionListener {
    /**
     * These package-visible view fields are assigned by PreviewMediaActivity_ViewBinding and set
     * back to null by its unbind.
     */
    PreviewViewPager viewPager;
    ImageView topShadow;
    ImageView btnBack;
    TextView cancelEdit;
    ImageView btnMore;
    LinearLayout menuBottom;
    RelativeLayout loading;
    private LockFileDao mediaDao;
    /**
     * Backing list read directly by MediaPagerAdapter; handleIntent replaces it with the intent's
     * list, and releaseState sets it to null, after which getCount reports 0.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();
    MediaPagerAdapter adapter;
    /**
     * -1 until a page is known; onPageSelected then keeps it equal to the selected pager index.
     */
    private int currentPos = -1; //当前页面的位置
    /**
     * Start page copied once in handleIntent so savePagePosition can tell whether the user moved
     * to another page.
     */
    private int previousPos = -1; //初始页面的位置
    private boolean controlsHidden = false; //标识控件是否隐藏
    /**
     * Created on the first move-out tap and reused afterwards; only its arguments change per tap.
     */
    PreviewEditDialog editDialog;
    /**
     * Item targeted by the last move-out or delete tap; removeCurrentMedia and onFileRemoved
     * remove this object, not the page under currentPos.
     */
    Media currentMedia;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_preview_media;
    }

    @Override
    protected void initBeforeView() {
    }

    @Override
    protected void handleIntent() {
        // getParcelableArrayListExtra gives null when the extra is absent, and the adapter then
        // reports zero pages.
        mediaList = getIntent().getParcelableArrayListExtra("intent_from_save_media");
        currentPos = getIntent().getIntExtra("intent_from_save_media_select", -1);
        //初始化值
        KeyValueStore.getInstance().putInt("safe_pic_position", -1);
        previousPos = currentPos;
        //点击viewPager的item定位
        if (currentPos >= 0) {
            viewPager.setCurrentItem(currentPos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setVisibility(View.GONE);
        mediaDao = new LockFileDao();
        adapter = new MediaPagerAdapter(getSupportFragmentManager());
        // The listener is attached before the adapter is set, so page changes caused by later
        // setCurrentItem calls reach onPageSelected.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // Each UpdateSingleEditCommand on the bus runs onFileRemoved; the empty error handler
        // drops stream errors so they are not rethrown.
        EventBus.getDefault().toObservable(UpdateSingleEditCommand.class)
                .compose(bindToLifecycle())
                .subscribe(
                        this::onFileRemoved,
                        throwable -> {
                        }
                );
    }

    /**
     * Same removal steps as removeCurrentMedia but without the LockFileDao insert. Example: with 5
     * pages and currentPos 4, the pager first moves to page 3, then the item is removed; with a
     * single page that step is skipped, the list empties and the activity returns its result and
     * finishes.
     */
    public void onFileRemoved(UpdateSingleEditCommand event) throws Exception {
        if (adapter.getCount() != 1 && isLastPage()) {
            viewPager.setCurrentItem(currentPos - 1);
            adapter.notifyDataSetChanged();
        }
        adapter.removeMedia(currentMedia);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            setResultWithMediaList();
            finish();
        }
    }

    private void removeCurrentMedia() {
        // Records the file path with the current time, the type from MediaLoader.getFileType and
        // the constant 7 before the item leaves the preview.
        LockFile lockFile = new LockFile(currentMedia.getPath(), System.currentTimeMillis(), MediaLoader.getFileType(currentMedia.getPath()), 7);
        mediaDao.insert(lockFile);
        //最后一个图片
        if (adapter.getCount() != 1 && isLastPage()) {
            viewPager.setCurrentItem(currentPos - 1);
            adapter.notifyDataSetChanged();
        }
        // Removal runs after any step back, so the pager is already on a page that still exists
        // when it rebuilds.
        adapter.removeMedia(currentMedia);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            setResultWithMediaList();
            finish();
        }
    }

    public void viewClick(View v) {
        // Taps that come too soon after the previous one are dropped, so a double tap cannot open
        // two dialogs or finish twice.
        if (CommonUtil.isFastClick()) return;
        int vId = v.getId();
        // Does the same as onBackPressed: sets the result, saves the position, then closes.
        if (vId == IdRes.button_back) {
            setResultWithMediaList();
            savePagePosition();
            finish();
        } else if (vId == IdRes.button_more) {
            logEvent("SafeFileMoreClick");
            btnBack.setVisibility(View.GONE);
            cancelEdit.setVisibility(View.VISIBLE);
            menuBottom.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.GONE);
        } else if (vId == IdRes.button_cancel) {
            cancelEdit.setVisibility(View.GONE);
            menuBottom.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.VISIBLE);
        } else if (vId == IdRes.send) {
            logEvent("SafeFileShareClick");
            // Uses the pager's current item, not currentPos. The image and video checks are
            // independent, so a path that matches neither is not shared.
            Media media = adapter.getMedia(viewPager.getCurrentItem());
            if (media == null) {
                return;
            }
            if (MediaLoader.isImageFile(media.getPath())) {
                CommonUtil.shareFile(this, media.getPath(), "image/*");
            }
            if (MediaLoader.isVideoFile(media.getPath())) {
                CommonUtil.shareFile(this, media.getPath(), "video/*");
            }
        } else if (vId == IdRes.remove) {
            logEvent("SafeFileOutClick");
            // Builds a one-item list passed to the dialog under "select_unlock_media". While the
            // dialog works, its listener shows the loading overlay on apply and hides it on
            // complete.
            ArrayList<Media> medias = new ArrayList<>();
            medias.clear();
            currentMedia = adapter.getMedia(viewPager.getCurrentItem());
            if (currentMedia == null) {
                return;
            }
            medias.add(currentMedia);
            if (editDialog == null) {
                editDialog = new PreviewEditDialog();
                editDialog.setListener(new PreviewEditDialog.PreviewEditListener() {
                    @Override
                    public void onApply() {
                        loading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        loading.setVisibility(View.GONE);
                    }
                });
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("select_unlock_media", medias);
            editDialog.setArguments(bundle);
            editDialog.show(getSupportFragmentManager(), PreviewEditDialog.class.getName());
        } else if (vId == IdRes.delete) {
            logEvent("SafeFileDeleteClick");
            // Delete only records the target here; the actual removal waits for showDeleteConfirm.
            currentMedia = adapter.getMedia(viewPager.getCurrentItem());
            if (currentMedia == null) {
                return;
            }
            showDeleteConfirm();
        }
    }

    private void showDeleteConfirm() {
        // No dialog is shown while the activity is finishing.
        if (isFinishing()) return;
        logEvent("VaultRecentlyDialogShow");
        // The confirm dialog appears until the user ticks "do not remind" and confirms. Only
        // onConfirm saves the box state; cancel and back call saveNoRemindChoice(false), which
        // writes nothing.
        if (!KeyValueStore.getInstance().getBoolean("flag_preview_delete_file_remind", false)) {
            CommonRemindDialog dialog = new CommonRemindDialog(getString(ResStrings.delete_file_remind_dialog_content),
                    getString(ResStrings.dialog_btn_confirm), getString(ResStrings.dialog_btn_cancel), new CommonRemindDialog.RemindListener() {
                @Override
                public void onBackPressed(boolean checked) {
                    cancel(checked);
                }

                @Override
                public void onConfirm(boolean checked) {
                    saveNoRemindChoice(checked);
                    removeCurrentMedia();
                    logEvent("VaultRecentlyDialogConfirmClick");
                }

                @Override
                public void cancel(boolean checked) {
                    logEvent("VaultRecentlyDialogCancelClick");
                    saveNoRemindChoice(false);
                }
            });
            dialog.show(getSupportFragmentManager(), "");
        } else {
            removeCurrentMedia();
        }
    }

    /**
     * Only ever sets the flag to true; nothing here clears it.
     */
    private void saveNoRemindChoice(boolean checked) {
        if (checked) {
            KeyValueStore.getInstance().putBoolean("flag_preview_delete_file_remind", true);
            logEvent("VaultRecentlyDialogNoremindChose");
        }
    }

    /**
     * Example: with 4 pages, only currentPos 3 counts as last.
     */
    private boolean isLastPage() {
        return currentPos == adapter.getCount() - 1;
    }

    @Override
    public void onClick() {
        //单击PreviewFragment
        if (controlsHidden) {
            btnBack.animate().setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator())
                    .translationYBy(btnBack.getMeasuredHeight()).start();
            btnMore.animate().setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator())
                    .translationYBy(btnMore.getMeasuredHeight()).start();
            topShadow.animate().setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator())
                    .translationYBy(topShadow.getMeasuredHeight()).start();
            menuBottom.animate().setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator())
                    .translationYBy(-menuBottom.getMeasuredHeight()).start();
        } else {
            btnBack.animate().setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator())
                    .translationYBy(-btnBack.getMeasuredHeight()).start();
            btnMore.animate().setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator())
                    .translationYBy(-btnMore.getMeasuredHeight()).start();
            topShadow.animate().translationYBy(-topShadow.getMeasuredHeight())
                    .setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator()).start();
            menuBottom.animate().translationYBy(menuBottom.getMeasuredHeight())
                    .setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator()).start();
        }
        controlsHidden = !controlsHidden;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResultWithMediaList();
        savePagePosition();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.debug("preview a onDestroy");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Applies only when leaving a real earlier page. instantiateItem returns the fragment the
        // adapter already holds for the old position, so its zoom is reset before the user comes
        // back to it.
        MediaPagerAdapter pageAdapter = (MediaPagerAdapter) viewPager.getAdapter();
        if (currentPos != -1 && currentPos != position) {
            PreviewFragment previousItem = (PreviewFragment) pageAdapter.instantiateItem(viewPager, currentPos);
            previousItem.resetZoom();
            Media media = pageAdapter.getMedia(position);
            releaseMedia(media);
        }
        currentPos = position;
        L.debug("mPreviousPos :" + currentPos);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    protected void releaseMedia(Media item) {
        // Media holds no player or decoded bitmap, so there is nothing to free here.
    }

    @Override
    public void onStop() {
        super.onStop();
        // State is released only when the activity is really closing, not on an ordinary stop such
        // as going to the background.
        if (isFinishing()) {
            releaseState();
        }
    }

    /**
     * After this call getCount returns 0 and getMedia returns null, so a late pager callback sees
     * an empty adapter.
     */
    private void releaseState() {
        if (mediaList != null) {
            mediaList.clear();
            mediaList = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (editDialog != null) {
            editDialog = null;
        }
        currentMedia = null;
    }

    /**
     * FragmentStatePagerAdapter over the outer mediaList. Returning POSITION_NONE makes every
     * notifyDataSetChanged rebuild all pages, so the fragment of a removed item is not kept at a
     * shifted index.
     */
    public class MediaPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Media media = mediaList.get(position);
            return PreviewFragment.newInstance(media);
        }

        /**
         * Returns null when the list is null or empty; otherwise the position must be within
         * 0..size-1.
         */
        public Media getMedia(int position) {
            if (mediaList != null && mediaList.size() != 0) {
                return mediaList.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        public void removeMedia(Media media) {
            // List.remove(Object) removes the first element equal to media and leaves the list
            // unchanged when none matches.
            mediaList.remove(media);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    private void setResultWithMediaList() {
        Intent intent = new Intent();
        intent.putExtra("intent_from_preview_media", mediaList);
        // Sends the remaining list, possibly empty, under "intent_from_preview_media" with result
        // code 101.
        setResult(101, intent);
    }

    private void savePagePosition() {
        //保存页面的位置关系
        if (previousPos != currentPos) {
            KeyValueStore.getInstance().putInt("safe_pic_position", currentPos);
        } else {
            KeyValueStore.getInstance().putInt("safe_pic_position", -1);
        }
    }
}
