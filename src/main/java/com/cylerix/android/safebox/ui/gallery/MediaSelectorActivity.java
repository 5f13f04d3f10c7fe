/*
 * Lets the user pick media from one album in a grid and start a lock job on the picked items. The
 * album's items arrive through the launching intent. The selection lives in a
 * MediaSelectCollection, restored from the intent or from saved state, and is kept in step with
 * each Media's selected flag on item clicks and select-all. Confirming the lock dialog shows a
 * progress view and stores the count, album name and type in KeyValueStore. The media service then
 * posts UpdateCountCommand for progress and UpdateMediaCommand on completion. On completion the
 * locked items leave the grid, the selection clears, the service stops and a safe-box prompt
 * appears.
 */
package com.cylerix.android.safebox.ui.gallery;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.adapter.MediaSelectorAdapter;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.command.UpdateCountCommand;
import com.cylerix.android.safebox.command.UpdateMediaCommand;
import com.cylerix.android.safebox.command.WaitCommand;
import com.cylerix.android.safebox.collection.MediaSelectCollection;
import com.cylerix.android.safebox.service.HMediaService;
import com.cylerix.android.safebox.ui.dialog.InterruptGalleryDialog;
import com.cylerix.android.safebox.ui.dialog.LockConfirmDialog;
import com.cylerix.android.safebox.ui.dialog.TurnToSafeDialog;
import com.cylerix.android.safebox.ui.savebox.SafeBoxActivity;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.utils.SpUtil;
import com.cylerix.android.safebox.widget.IGridLayoutManager;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Media Selector: Picture selector
 */
public class MediaSelectorActivity extends BaseActivity  {

    /**
     * These view fields are assigned by MediaSelectorActivity_ViewBinding and set back to null by
     * its unbind.
     */
    RecyclerView mediaRecycler;
    RelativeLayout loadingView;
    RelativeLayout progressView;
    TextView totalCount;
    TextView addNum;
    TextView progressText;
    Button lock;

    /**
     * Number of grid columns handed to the layout manager.
     */
    private int spanCount = 3;
    /**
     * Mirror of selector.count(), refreshed only by updateLockButton.
     */
    private int selectedCount = 0;
    private String albumName;

    /**
     * Stays at 1 when the album list is null or empty; otherwise initData replaces it with the
     * type of the first item's path.
     */
    private int mediaType = 1;

    /**
     * The album's items as received in the intent; onSelectAllChanged reads it and
     * onServiceCommand shrinks or replaces it.
     */
    ArrayList<Media> mediaList;
    MediaSelectorAdapter mediaAdapter;
    IGridLayoutManager layoutManager;

    LockConfirmDialog lockDialog;
    InterruptGalleryDialog interruptDialog;
    TurnToSafeDialog turnToSafeDialog;

    /**
     * Holds the selection for the life of the activity; built from the application context at
     * construction and set to null in onDestroy.
     */
    MediaSelectCollection selector = new MediaSelectCollection(BaseApp.getInstance().getContext());

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_media_selector;
    }

    @Override
    protected void initSettings() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initTitleBar();
        // The condensed font is loaded from assets on each creation and applied only to the two
        // counters.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/dinot-cond.ttf");
        addNum.setTypeface(typeface);
        totalCount.setTypeface(typeface);

        // Created here so registerEvents can attach its listener; onClickView creates a new one
        // only if this reference is null.
        lockDialog = new LockConfirmDialog();

        titleBar.setMediaSelectChanged();

        layoutManager = new IGridLayoutManager(this, spanCount);


        // On first creation the selection comes from the bundle the launcher put in
        // "extra_default_bundle". After recreation it comes from the saved state, together with
        // the first visible position and pixel offset written by onSaveInstanceState.
        if(savedInstanceState == null) {
            selector.onRestoreState(getIntent().getBundleExtra("extra_default_bundle"));
        }else {
            selector.onRestoreState(savedInstanceState);
            int leavePosition = savedInstanceState.getInt("leavePosition");
            int leaveOffset = savedInstanceState.getInt("offset");
            layoutManager.scrollToPositionWithOffset(leavePosition,leaveOffset);
        }
        mediaAdapter = new MediaSelectorAdapter();

        layoutManager.setAdapter(mediaAdapter);
        mediaRecycler.setLayoutManager(layoutManager);

        mediaRecycler.setAdapter(mediaAdapter);

        // a lock job may still be running in the media service
        if (KeyValueStore.getInstance().getBoolean("sp_media_service_alive", false)) {
            L.log("media service （ alive ） selector activity");
            progressView.setVisibility(View.VISIBLE);
            // The total shown is the count onProceed stored earlier, so a stored 12 is formatted
            // as "12" into lock_total_count; 0 is shown if nothing was stored.
            totalCount.setText(String.format(getString(ResStrings.lock_total_count),String.valueOf(KeyValueStore.getInstance().getInt("sp_lock_media_count",0))));
        } else {
            L.log("media service （ dead ）selector activity");
        }
    }

    @Override
    protected void initData() {
        updateProgressText();
        mediaList = getIntent().getParcelableArrayListExtra("intent_picture_selector");
        albumName = getIntent().getStringExtra("intent_media_selector_name");

        if(mediaList != null && mediaList.size() > 0) {
            // media type of the album, taken from its first item
            mediaType = MediaLoader.getFileType(mediaList.get(0).getPath());
        }

        titleBar.setSubPageTitle(albumName);
        updateLockButton();
        mediaAdapter.addAll(mediaList);
        // Item clicks go to onItemClick, which toggles the selection for that single item.
        mediaAdapter.setOnItemClickListener(this::onItemClick);
    }

    @Override
    protected void registerEvents() {
        // bindToLifecycle ties both subscriptions to the activity lifecycle, and errors are only
        // logged. Count updates are moved to the main thread because they write to addNum.
        EventBus.getInstance().toObservable(UpdateMediaCommand.class).compose(bindToLifecycle())
                .subscribe(this::onServiceCommand, e -> L.log(e.toString()));
        EventBus.getInstance().toObservable(UpdateCountCommand.class).compose(bindToLifecycle())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::updateAddNum,
                        e -> L.log("update count error: " + e.getMessage()));

        // onProceed saves the count, album name and album type, which a later instance reads back.
        // Selection in the title bar stays disabled until a UpdateMediaCommand enables it again.
        lockDialog.setActionListener(new LockConfirmDialog.LockConfirmActionListener() {
            @Override
            public void onProceed() {
                progressView.setVisibility(View.VISIBLE);
                // The count is saved before the label is built so that a recreated activity (see
                // initViews) can show the same total.
                KeyValueStore.getInstance().putInt("sp_lock_media_count",selector.count());
                totalCount.setText(String.format(getString(ResStrings.lock_total_count),String.valueOf(selector.count())));
                titleBar.setSelectClickable(false);

                // Store Album name & Type
                KeyValueStore.getInstance().putString("sp_lock_album", albumName);
                KeyValueStore.getInstance().putInt("sp_lock_album_type", mediaType);
                updateProgressText();
            }

            @Override
            public void onDelete() {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Both the list and the adapter are emptied and released; onServiceCommand checks
        // mediaAdapter for null, so an event after this point is ignored.
        if (mediaList != null) mediaList.clear();
        if (mediaAdapter != null) mediaAdapter.clear();
        mediaList = null;
        mediaAdapter = null;

        layoutManager = null;
        mediaRecycler = null;
        albumName = null;
        selector = null;
        // Visible dialogs are dismissed with state loss allowed, since the activity's state may
        // already be saved when onDestroy runs. Each reference is then dropped along with the
        // callbacks that point at this activity.
        if (lockDialog != null) {
            if (lockDialog.isVisible()) {
                lockDialog.dismissAllowingStateLoss();
            }
            lockDialog = null;
        }

        if (interruptDialog != null) {
            if (interruptDialog.isVisible()) {
                interruptDialog.dismissAllowingStateLoss();
            }
            interruptDialog = null;
        }

        if (turnToSafeDialog != null) {
            if (turnToSafeDialog.isVisible()) {
                turnToSafeDialog.dismissAllowingStateLoss();
            }
            turnToSafeDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Sets every album item's flag to the new state and adds or removes the whole list from the
     * selector in one call. It then redraws every cell and refreshes the lock label; mediaList
     * must be non-null.
     */
    public void onSelectAllChanged(boolean selectAll) {
        if (selectAll) {
            Iterator<Media> it = mediaList.iterator();
            while (it.hasNext()) {
                it.next().selected = true;
            }

            selector.addAll(mediaList);
            logEvent("AddSelectAll");
        } else {
            Iterator<Media> it = mediaList.iterator();
            while (it.hasNext()) {
                it.next().selected = false;
            }

            selector.removeAll(mediaList);
            logEvent("AddSelectAll");
        }
        mediaAdapter.notifyDataSetChanged();
        updateLockButton();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    public void onClickView(View view) {
        if (view.getId() == IdRes.btn_select_media_lock) {
            // Quick repeated taps are ignored before anything is logged or shown.
            if (CommonUtil.isFastClick()) return;

            logEvent("AddLockClick");

            ArrayList<Media> selectList = (ArrayList<Media>) selector.asList();

            // With nothing selected only a toast appears and no dialog opens.
            if (com.blankj.utilcode.util.ObjectUtils.isEmpty(selectList)) {
                ToastUtils.show(ResStrings.toast_select_empty);
                return;
            }

            if(lockDialog == null) {
                lockDialog = new LockConfirmDialog();
            }
            // The current selection is handed to the dialog as its arguments on every show, so the
            // dialog always receives the latest list.
            Bundle arg = new Bundle();
            arg.putParcelableArrayList("select_lock_media", selectList);
            lockDialog.setArguments(arg);
            lockDialog.show(getSupportFragmentManager(), LockConfirmDialog.class.getName());
        }else if (view.getId() == IdRes.btn_progress_stop) {
            // The stop button asks for confirmation through the interrupt dialog instead of
            // stopping straight away.
            showInterruptDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save the selection and the scroll position
        selector.onSaveState(outState);
        // The offset is the top of the first visible cell, for example -40 when it is scrolled 40
        // pixels out of view. 0 is saved if no view is found for that position.
        int leavePosition = layoutManager.findFirstVisibleItemPosition();
        outState.putInt("leavePosition", leavePosition);
        View firstVisibleView = layoutManager.findViewByPosition(leavePosition);
        outState.putInt("offset", firstVisibleView!=null?firstVisibleView.getTop():0);


    }

    @Override
    public void onPause() {
        super.onPause();
        // A WaitCommand with active=false is posted only while the media service is flagged as
        // alive.
        if (KeyValueStore.getInstance().getBoolean("sp_media_service_alive", false)) {
            WaitCommand pe = new WaitCommand();
            pe.paused = false;
            EventBus.getInstance().post(pe);
        }
    }

    /**
     * Shows the plain lock label with nothing selected and appends the count otherwise, so three
     * picked items give the label followed by "(3)".
     */
    private void updateLockButton() {
        selectedCount = selector.count();
        if (selectedCount == 0) {
            lock.setText(getResources().getString(ResStrings.btn_local_media_lock));
        } else {
            lock.setText(getResources().getString(ResStrings.btn_local_media_lock) + "(" + selectedCount + ")");
        }
    }

    private void updateProgressText() {
            progressText.setText(ResStrings.progress_text_pic);
    }

    /**
     * The dialog and its callback are created once and reused. Confirming closes this screen and
     * opens SafeBoxActivity, while cancelling only lets the dialog dismiss itself.
     */
    private void showTurnToSafeDialog() {
        if (turnToSafeDialog == null) {
            turnToSafeDialog = new TurnToSafeDialog();
            turnToSafeDialog.setCallback(new TurnToSafeDialog.TurnToSafeCallback() {
                @Override
                public void onConfirm() {
                    finish();
                    startActivity(new Intent(MediaSelectorActivity.this, SafeBoxActivity.class));
                }

                @Override
                public void onCancel() {

                }
            });
        }

        turnToSafeDialog.show(getSupportFragmentManager(), TurnToSafeDialog.class.getName());
    }

    private void dismissInterruptDialog() {
        if (interruptDialog != null) {
            interruptDialog.dismiss();
        }
    }

    /**
     * The dialog object is reused, but its arguments are reset on every show so it gets the
     * current mediaType. Confirming finishes this activity, and cancelling just dismisses the
     * dialog.
     */
    private void showInterruptDialog() {
        if (interruptDialog == null) {
            interruptDialog = new InterruptGalleryDialog();
            interruptDialog.setCallback(new InterruptGalleryDialog.GalleryDialogCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                    dismissInterruptDialog();
                }
            });
        }

        Bundle arg = new Bundle();
        arg.putInt("dialog_interrupt_media_type", mediaType);
        interruptDialog.setArguments(arg);

        interruptDialog.show(getSupportFragmentManager(), InterruptGalleryDialog.class.getName());
    }

    /**
     * Membership in selector decides the new state, and the item's selected flag is set to match.
     * Only that position is redrawn before the lock label is updated.
     */
    public void onItemClick(View view, Media media, int position){
        if (selector.contains(media)) {

            selector.remove(media);

            media.selected = false;
        } else {

            selector.add(media);

            media.selected = true;
        }
        mediaAdapter.notifyItemChanged(position);


        updateLockButton();
    }

    public void onServiceCommand(UpdateMediaCommand event) throws Exception{
        // mediaAdapter is null only after onDestroy, so a completion event arriving then does
        // nothing.
        if (mediaAdapter == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        titleBar.setSelectClickable(true);
        L.log("media service command : " + selector.count());
        // While a selection is still held, the selected items are the ones just locked, and they
        // are taken out of both the adapter and the album list.
        if (selector.count() != 0) {
            L.log("media service command inside");
            mediaAdapter.removeAll(selector.asList());
            mediaAdapter.notifyDataSetChanged();
            mediaList.removeAll(selector.asList());
        } else {
            // no selection here: drop the medias that were saved as locked
            ArrayList<Media> saveList = (ArrayList<Media>) SpUtil.getInstance().getMedias("sp_lock_medias");
            L.log("media service command outside saveList " + saveList.size());
            // Matching uses Media's equals and hashCode; for example, 5 album items of which 2
            // appear in the saved list leave 3. The list is rebuilt from the set, so its order
            // follows the set rather than the album.
            Set<Media> mItems = new HashSet<>(mediaList);
            L.log("media service command outside mediaList " + mediaList.size());
            for (Media media : saveList) {
                if (mItems.contains(media)) {
                    mItems.remove(media);
                    L.log("media service command remove");
                }
            }
            mediaList = new ArrayList<>(mItems);
            L.log("media service command outside mItems " + mItems.size());
            L.log("media service command outside mediaList2 " + mediaList.size());
            mediaAdapter.clear();
            mediaAdapter.addAll(mediaList);
        }
        // The selection is emptied in both branches, so the lock label falls back to its plain
        // text.
        selector.clear();
        updateLockButton();

        // The lock job is finished, so the media service is stopped before the safe-box prompt is
        // shown.
        stopService(new Intent(getApplicationContext(), HMediaService.class));
        showTurnToSafeDialog();
    }

    public void updateAddNum(UpdateCountCommand event) throws Exception{
        // String concatenation turns the reported count into text for the counter.
        addNum.setText(""+event.count);
    }
}
