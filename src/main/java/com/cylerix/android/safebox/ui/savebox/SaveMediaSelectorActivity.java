/*
 * Shows one album's media in a three-column grid, lets the user switch into an edit mode to select
 * items, and sends the selection either to unlocking (through a confirm dialog) or to deletion
 * (recorded as LockFile rows). Data arrives through intent extras in initData and is mirrored into
 * mediaList, the adapter and selectionManager. It is reconciled again when the preview screen
 * returns a list or when an UpdateSafeEditCommand reports that the background media job ended.
 * Edit state is shared through the "flag_safe_edit" key in KeyValueStore, which item taps read
 * instead of the isEditMode field. Job progress comes from KeyValueStore keys and
 * UpdateSafeCountCommand events, and after deletions, preview results and finished jobs the
 * activity closes if mediaList is empty.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.adapter.SaveMediaAdapter;
import com.cylerix.android.safebox.data.local.dao.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.command.UpdateSafeCountCommand;
import com.cylerix.android.safebox.command.UpdateSafeEditCommand;
import com.cylerix.android.safebox.command.WaitSafeCommand;
import com.cylerix.android.safebox.collection.MediaSelectCollection;
import com.cylerix.android.safebox.service.HSafeMediaService;
import com.cylerix.android.safebox.ui.dialog.CommonRemindDialog;
import com.cylerix.android.safebox.ui.dialog.InterruptSafeDialog;
import com.cylerix.android.safebox.ui.dialog.LockConfirmDialog;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.utils.SpUtil;
import com.cylerix.android.safebox.widget.IGridLayoutManager;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SaveMediaSelectorActivity extends BaseActivity {

    /**
     * These view fields are assigned by SaveMediaSelectorActivity_ViewBinding and set back to null
     * in its unbind.
     */
    RecyclerView mediaRecycler;

    LinearLayout unclickMenu;

    LinearLayout clickMenu;

    RelativeLayout progressView;

    TextView totalCount;

    TextView addNum;

    TextView progressText;

    Button btnStop;

    CheckBox selectAll;

    LinearLayout selectLayout;

    IGridLayoutManager gridLayoutManager;

    SaveMediaAdapter mediaAdapter;

    /**
     * Backing list for the grid; it is replaced by the preview result or by the reconciled list
     * after a job finishes.
     */
    ArrayList<Media> mediaList;

    String mediaSelectorName;

    LockConfirmDialog lockConfirmDialog;

    InterruptSafeDialog interruptDialog;

    private LockFileDao lockFileRepository;

    /**
     * Number of grid columns passed to the layout manager.
     */
    private int spanCount = 3;

    /**
     * Last list returned by the preview screen; it is cleared before each new result is read.
     */
    ArrayList<Media> previewMediaList = new ArrayList<>();

    /**
     * Holds the currently selected media. Whether it is empty drives which menu shows, and whether
     * it has items decides how onMediaEditFinished removes finished media.
     */
    MediaSelectCollection selectionManager = new MediaSelectCollection(this);

    /**
     * Holds the mode the next right-button tap switches to, so true means the tap enters edit
     * mode; it is flipped after the tap is applied and is therefore the opposite of the stored
     * flag.
     */
    private boolean isEditMode = true;

    /**
     * Stays -1 until initData reads the first item's file type; while it is -1,
     * deleteSelectedMedia does nothing.
     */
    private int mediaType = -1;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_save_media_selector;
    }

    /**
     * Exactly one of the two menus is visible: the unselected menu when nothing is chosen, the
     * action menu otherwise.
     */
    private void updateMenuVisibility() {
        if (selectionManager.isEmpty()) {
            clickMenu.setVisibility(View.GONE);
            unclickMenu.setVisibility(View.VISIBLE);
        } else {
            clickMenu.setVisibility(View.VISIBLE);
            unclickMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // Entering edit mode shows the empty-selection menu and the select-all row. Leaving it
        // hides both menus and clears every selection, resetting each item's flag so the adapter
        // draws no stale checks.
        if (isEditMode) {
            unclickMenu.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            titleBar.setPageRightBtn(this, -1, ResStrings.edit_media_cancel);
        } else {
            clickMenu.setVisibility(View.GONE);
            unclickMenu.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
            titleBar.setPageRightBtn(this, -1, ResStrings.edit);
            // 退出编辑模式，重置已选媒体文件的状态
            for (Media media : selectionManager.asList()) {
                media.selected = false;
            }
            selectionManager.clear();
        }
        // The new mode is stored before isEditMode flips, because onMediaItemClick reads this key
        // rather than the field.
        KeyValueStore.getInstance().putBoolean("flag_safe_edit", isEditMode);
        mediaAdapter.setEditMode(isEditMode);
        isEditMode = !isEditMode;
        trackEvent("SafeMoreClick");
    }

    @Override
    protected void initData() {

        // Both extras may be absent; the size check below guards only the type lookup, so addAll
        // still receives whatever list was read.
        mediaList = getIntent().getParcelableArrayListExtra("intent_picture_selector");

        mediaSelectorName = getIntent().getStringExtra("intent_media_selector_name");

        if (mediaList != null && mediaList.size() > 0) {
            // The first item's type is taken for the whole album and later used for LockFile rows
            // and the interrupt dialog.
            mediaType = MediaLoader.getFileType(mediaList.get(0).getPath());
        }

        titleBar.setSubPageTitle(mediaSelectorName);
        updateProgressText();
        mediaAdapter.addAll(mediaList);
        mediaAdapter.setOnItemClickListener(this::onMediaItemClick);
    }

    public void onMediaItemClick(View v, Media media, int position) {
        // In edit mode a tap toggles the item in the selection; otherwise it opens the preview
        // with the full list and the tapped position, and the result comes back to
        // onActivityResult under request code 101.
        if (KeyValueStore.getInstance().getBoolean("flag_safe_edit", false)) {
            if (selectionManager.contains(media)) {
                selectionManager.remove(media);
                media.selected = false;
            } else {
                selectionManager.add(media);
                media.selected = true;
            }
            // Only the tapped cell is redrawn, then the menus follow the new selection size.
            mediaAdapter.notifyItemChanged(position);
            updateMenuVisibility();
        } else {
            Intent intent = new Intent(this, PreviewMediaActivity.class);
            intent.putExtra("intent_from_save_media", mediaList);
            intent.putExtra("intent_from_save_media_select", position);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void initOthers() {
    }

    @Override
    protected void initListener() {
        // Both subscriptions are bound to the lifecycle so they stop with the activity; the count
        // stream is moved to the main thread before it touches addNum.
        EventBus.getDefault().toObservable(UpdateSafeEditCommand.class).compose(bindToLifecycle())
                .subscribe(this::onMediaEditFinished,
                        throwable -> L.log("Interrupt error : " + throwable.getMessage()));
        EventBus.getDefault().toObservable(UpdateSafeCountCommand.class).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountUpdate,
                        throwable -> L.log("update count error: " + throwable.getMessage()));
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                trackEvent("SafeSelectClick");
                if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(mediaList)) {
                    // Checking marks every item selected and adds all of them to the selection;
                    // unchecking clears every flag and removes them again.
                    if (isChecked) {
                        Iterator<Media> iterator = mediaList.iterator();

                        while (iterator.hasNext()) {
                            Media item = iterator.next();
                            item.selected = true;
                        }
                        selectionManager.addAll(mediaList);
                        clickMenu.setVisibility(View.VISIBLE);
                        unclickMenu.setVisibility(View.GONE);
                    } else {
                        Iterator<Media> iterator = mediaList.iterator();

                        while (iterator.hasNext()) {
                            Media item = iterator.next();
                            item.selected = false;
                        }
                        selectionManager.removeAll(mediaList);
                        clickMenu.setVisibility(View.GONE);
                        unclickMenu.setVisibility(View.VISIBLE);
                    }
                    // The whole grid is redrawn because every item's flag changed.
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        lockFileRepository = new LockFileDao();
        initTitleBar();
        // Resets the shared edit flag so taps open the preview until the user enters edit mode,
        // matching the initial isEditMode of true.
        KeyValueStore.getInstance().putBoolean("flag_safe_edit", false);
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/dinot-cond.ttf");
        addNum.setTypeface(typeface);
        totalCount.setTypeface(typeface);
        titleBar.setPageRightBtn(this, -1, ResStrings.edit);
        gridLayoutManager = new IGridLayoutManager(this, spanCount);
        mediaAdapter = new SaveMediaAdapter();
        gridLayoutManager.setAdapter(mediaAdapter);
        mediaRecycler.setLayoutManager(gridLayoutManager);
        mediaRecycler.setAdapter(mediaAdapter);
        selectionManager.onRestoreState(getIntent().getBundleExtra("extra_default_bundle"));
        interruptDialog = new InterruptSafeDialog();

        // If the service flag says a job is still running, the progress panel is shown again with
        // the total saved in onProceed; a stored count of 12 fills the lock_total_count format
        // with "12".
        if (KeyValueStore.getInstance().getBoolean("sp_safe_media_service_alive", false)) {
            L.log("media service （ alive ） selector activity");
            progressView.setVisibility(View.VISIBLE);
            totalCount.setText(String.format(this.getString(ResStrings.lock_total_count), String.valueOf(KeyValueStore.getInstance().getInt("sp_safe_edit_media_count", 0))));
        } else {
            L.log("media service （ dead ）selector activity");
        }
    }

    private void deleteSelectedMedia() {

        if (mediaType == -1) {
            return;
        }

        // The cast relies on asList returning an ArrayList.
        ArrayList<Media> deletions = (ArrayList<Media>) selectionManager.asList();

        for (Media del : deletions) {
            // Each selected path becomes a LockFile with the current time, the album's type and
            // the value 7, inserted before the items leave the grid.
            LockFile file = new LockFile(del.getPath(), System.currentTimeMillis(), mediaType, 7);
            lockFileRepository.insert(file);
        }

        // The list is reduced first, then selection and menus are reset, and the adapter is
        // reloaded from the reduced list.
        mediaList.removeAll(deletions);
        selectionManager.clear();
        updateMenuVisibility();
        mediaAdapter.clear();
        mediaAdapter.addAll(mediaList);

        if (com.blankj.utilcode.util.ObjectUtils.isEmpty(mediaList)) {
            finish();
        }
    }

    private void showLockConfirmDialog(ArrayList<Media> mediaList, String key) {
        // The dialog and its listener are built once and reused; arguments are replaced on every
        // show so it always receives the current selection.
        if (lockConfirmDialog == null) {
            lockConfirmDialog = new LockConfirmDialog();
            lockConfirmDialog.setActionListener(new LockConfirmDialog.LockConfirmActionListener() {
                @Override
                public void onProceed() {
                    // onProceed shows progress, disables the title-bar edit button, and saves the
                    // selection count and album name to KeyValueStore so a recreated activity can
                    // restore the panel in initView. The selection is kept because
                    // onMediaEditFinished removes exactly those items later.
                    progressView.setVisibility(View.VISIBLE);
                    titleBar.setMediaEditClickable(false);
                    KeyValueStore.getInstance().putInt("sp_safe_edit_media_count", selectionManager.count());
                    totalCount.setText(String.format(getString(ResStrings.lock_total_count), String.valueOf(selectionManager.count())));
                    KeyValueStore.getInstance().putString("sp_unlock_album", mediaSelectorName);
                    updateProgressText();
                }

                @Override
                public void onDelete() {
                }
            });
        }

        Bundle args = new Bundle();
        args.putParcelableArrayList(key, mediaList);
        lockConfirmDialog.setArguments(args);
        lockConfirmDialog.show(getSupportFragmentManager(), LockConfirmDialog.class.getName());
    }

    private void restoreScrollPosition() {
        // The position saved under "safe_pic_position" is scrolled to unless it is -1; onDestroy
        // resets it to 0.
        if (KeyValueStore.getInstance().getInt("safe_pic_position", 0) != -1) {
            CommonUtil.scrollToPositionVisible(gridLayoutManager, mediaRecycler, KeyValueStore.getInstance().getInt("safe_pic_position", 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the preview result. If the returned list differs in size, it replaces both the
        // adapter contents and mediaList; with the same size only the scroll is restored. For
        // example, 10 items with 8 returned reloads the grid with 8. A missing intent or missing
        // extra leaves the list empty, so the grid is cleared.
        if (requestCode == 101) {
            // clear previous data
            if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(previewMediaList)) {
                previewMediaList.clear();
            }
            // refresh new data
            if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(data)) {
                previewMediaList = data.getParcelableArrayListExtra("intent_from_preview_media");
            }
            // update adapter media list
            if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(previewMediaList)) {
                if (previewMediaList.size() != mediaList.size()) {
                    mediaAdapter.clear();
                    mediaAdapter.addAll(previewMediaList);
                    restoreScrollPosition();
                    mediaList = previewMediaList;
                } else {
                    restoreScrollPosition();
                }
            } else {
                mediaAdapter.clear();
                mediaList.clear();
            }
        }

        // This check runs for every request code, not only the preview.
        if (com.blankj.utilcode.util.ObjectUtils.isEmpty(mediaList)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClickView(View v) {
        // Repeated taps in quick succession are ignored.
        if (CommonUtil.isFastClick()) {
            return;
        }
        int vId = v.getId();
        if (vId == IdRes.button_remove) {
            trackEvent("SafeOutClick");
            // Remove opens the unlock confirm dialog with the selection under
            // "select_unlock_media"; delete goes through the remind dialog first.
            showLockConfirmDialog((ArrayList<Media>) selectionManager.asList(), "select_unlock_media");
        } else if (vId == IdRes.button_delete) {
            trackEvent("SafeDeleteClick");
            showDeleteRemindDialog();
        } else if (vId == IdRes.btn_progress_stop) {
            showInterruptDialog();
        }
    }

    private void updateProgressText() {
        // Only the "edit_media_action_unlock" value picks the unlock texts; any other value,
        // including none, uses the delete texts.
        if (KeyValueStore.getInstance().getString("edit_media_action", "").equals("edit_media_action_unlock")) {
            progressText.setText(ResStrings.progress_text_unlock_pic);
            btnStop.setText(ResStrings.btn_stop_unlock);
        } else {
            progressText.setText(ResStrings.progress_text_delete_pic);
            btnStop.setText(ResStrings.btn_stop_delete);
        }
    }

    private void showActionToast() {
        if (KeyValueStore.getInstance().getString("edit_media_action", "").equals("edit_media_action_unlock")) {
            ToastUtils.showShort(ResStrings.toast_unlock_pic_success);
        } else {
            ToastUtils.showShort(ResStrings.toast_delete_pic_success);
        }
    }

    private void showInterruptDialog() {
        if (interruptDialog != null) {
            interruptDialog = new InterruptSafeDialog();
        }
        // The media type is added only when the list has items, and the current action is passed
        // so the dialog can word itself.
        Bundle args = new Bundle();
        if (!com.blankj.utilcode.util.ObjectUtils.isEmpty(mediaList)) {
            args.putInt("dialog_interrupt_media_type", MediaLoader.getFileType(mediaList.get(0).getPath()));
        }
        args.putString("edit_media_action", KeyValueStore.getInstance().getString("edit_media_action", ""));
        interruptDialog.setArguments(args);
        interruptDialog.show(getSupportFragmentManager(), InterruptSafeDialog.class.getName());
    }

    private void showDeleteRemindDialog() {
        // No dialog is shown once the activity is finishing.
        if (isFinishing())
            return;

        trackEvent("VaultRecentlyDialogShow");
        // If the user opted out earlier, deletion runs at once without asking.
        boolean isRemindSkipped = KeyValueStore.getInstance().getBoolean("flag_dont_show_delete_file_remind", false);
        if (!isRemindSkipped) {
            CommonRemindDialog dialog = new CommonRemindDialog(getString(ResStrings.delete_file_remind_dialog_content),
                    getString(ResStrings.dialog_btn_confirm), getString(ResStrings.dialog_btn_cancel), new CommonRemindDialog.RemindListener() {
                @Override
                public void onBackPressed(boolean dontShowAgain) {
                    // A back press is routed to cancel, which never stores the opt-out even if the
                    // box was ticked.
                    cancel(dontShowAgain);
                }

                @Override
                public void onConfirm(boolean dontShowAgain) {
                    // Confirm stores the opt-out only when ticked, then deletes the selection.
                    setRemindSkipped(dontShowAgain);
                    deleteSelectedMedia();
                    trackEvent("VaultRecentlyDialogConfirmClick");
                }

                @Override
                public void cancel(boolean dontShowAgain) {
                    setRemindSkipped(false);
                    trackEvent("VaultRecentlyDialogCancelClick");
                }
            });
            dialog.show(getSupportFragmentManager(), "");
        } else {
            deleteSelectedMedia();
        }
    }

    /**
     * Only true is ever written here, so once set the remind dialog stays skipped.
     */
    private void setRemindSkipped(boolean dontShowAgain) {
        if (dontShowAgain) {
            KeyValueStore.getInstance().putBoolean("flag_dont_show_delete_file_remind", true);
            trackEvent("VaultRecentlyDialogNoremindChose");
        }
    }

    @Override
    public void onDestroy() {
        // With the adapter nulled, a late UpdateSafeEditCommand returns early in onMediaEditFinished.
        mediaAdapter = null;
        interruptDialog = null;
        lockConfirmDialog = null;
        super.onDestroy();
        // The saved scroll position is reset so the next visit starts at the top.
        KeyValueStore.getInstance().putInt("safe_pic_position", 0);
    }

    public void onMediaEditFinished(UpdateSafeEditCommand event) throws Exception {
        if (mediaAdapter == null)
            return;

        // The job ended, so the progress panel is hidden and the title-bar edit button works
        // again.
        progressView.setVisibility(View.GONE);
        titleBar.setMediaEditClickable(true);

        // With a selection, the finished job used exactly those items, so they are removed from
        // the adapter and mediaList. With no selection, the list of unlocked media saved under
        // "sp_unlock_medias" is subtracted instead; for example, mediaList [a,b,c] minus saved [b]
        // leaves [a,c].
        if (selectionManager.count() != 0) {
            mediaAdapter.removeAll(selectionManager.asList());
            mediaAdapter.notifyDataSetChanged();
            mediaList.removeAll(selectionManager.asList());
            selectionManager.clear();
        } else {
            ArrayList<Media> saveList = SpUtil.getInstance().getMedias("sp_unlock_medias");
            L.log("media service command outside saveList " + saveList.size());
            // Matching depends on Media equals. The copy keeps duplicates and the original order.
            ArrayList<Media> uniqueList = new ArrayList<>(mediaList);
            L.log("media service command outside mediaList " + mediaList.size());
            for (Media m : saveList) {
                if (uniqueList.contains(m)) {
                    // remove(Object) drops only the first equal entry, so each saved item removes
                    // at most one matching entry.
                    uniqueList.remove(m);
                    L.log("media service command remove");
                }
            }
            mediaList = new ArrayList<>(uniqueList);
            L.log("media service command outside mItems " + uniqueList.size());
            L.log("media service command outside mediaList2 " + mediaList.size());
            mediaAdapter.clear();
            mediaAdapter.addAll(mediaList);
        }

        updateMenuVisibility();

        // The media service is stopped here once it has reported the job finished.
        stopService(new Intent(this.getApplicationContext(), HSafeMediaService.class));

        showActionToast();

        if (com.blankj.utilcode.util.ObjectUtils.isEmpty(mediaList)) {
            finish();
        }
    }

    public void onCountUpdate(UpdateSafeCountCommand event) throws Exception {
        L.log("update count : " + event.count);
        // The int is turned into a string first because setText(int) would look it up as a
        // resource id.
        addNum.setText("" + event.count);
    }

    @Override
    public void onPause() {
        super.onPause();

        // While the service flag is set, pausing posts a WaitSafeCommand with foreground false so
        // its listeners know the screen left the foreground.
        if (KeyValueStore.getInstance().getBoolean("sp_safe_media_service_alive", false)) {
            WaitSafeCommand pauseEvent = new WaitSafeCommand();
            pauseEvent.foreground = false;
            EventBus.getDefault().post(pauseEvent);
        }
    }

}
