/*
 * Runs a large-file scan and lets the user pick found files to clean. loadData asks the presenter
 * to scan, and the presenter reports back through the LargeFileCleanView callbacks:
 * setScanProgress while scanning, then onScanFinished, which adds the grouped results below a
 * header that shows the total size. Checkbox changes go to the presenter first; the affected group
 * is then redrawn on a later turn of the main Handler. A clean tap shows a tip dialog unless the
 * user turned it off, then hands off to the presenter's delete dialog. After cleaning, the
 * presenter calls showTotalSize with isClean true, which closes the screen when nothing is left.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.ui.dialog.CommonDialog;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.AdManager;
import app.ads.interstitial.PlacementIds;
import app.base.AppContextHolder;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;
import app.storage.KeyValueStore;

import org.jetbrains.annotations.Nullable;

public class LargeFileCleanActivity extends BaseActivity implements LargeFileCleanView {
    /**
     * Package-private so LargeFileCleanActivity_ViewBinding can assign these views from the
     * layout.
     */
    LargeFileScanView mScanView;
    RecyclerView mRecyclerView;
    Button mBtnClean;
    View mLayoutContent;
    View mLayoutEmpty;

    private TextView mTrashSizeText;
    private TextView mTrashSizeTypeText;

    /**
     * Created in initPresenter and used by nearly every callback, so it must exist before loadData
     * starts the scan.
     */
    private LargeFileCleanPresenter mPresenter;
    private com.pelrivik.android.base.coustom.view.recycler.HeaderRecyclerAdapter mAdapter;
    /**
     * Null until onScanFinished runs, so the refresh methods below are only meaningful after a
     * scan has finished.
     */
    private LargeFileCleanExpandAdapter mGroupAdapter;
    /**
     * Made while the activity is constructed on the main thread, so runnables posted here run on
     * the main looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Starts true and is cleared by startScan and by onStop; onStop closes the interstitial
     * placement only if the flag is still true when the activity is finishing.
     */
    private boolean mIsScanning = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_large_file_clean;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new LargeFileCleanPresenter(this, this);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // Records that the large-file screen has been opened by setting this key to false.
        SPHelper.getInstance().putBoolean("is_first_to_largefile_clean", false);
        setStatusBarColor(R.color.gradient_blue_start);
        titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        titleBar.setSubPageTitle(R.string.Largefile_title);
        ((TextView) mLayoutEmpty.findViewById(R.id.tv_empty)).setText(R.string.PictureCleanup_None);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration space = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        space.setDrawable(getResources().getDrawable(R.drawable.h_divider_between_group));
        mRecyclerView.addItemDecoration(space);
        mAdapter = new com.pelrivik.android.base.coustom.view.recycler.HeaderRecyclerAdapter();
        // The header is inflated against the RecyclerView with attach set to false, so the
        // adapter, not the inflater, places it; it holds the size number and unit views.
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_large_file_clean_top_info, mRecyclerView, false);
        mTrashSizeText = headerView.findViewById(R.id.trash_size);
        mTrashSizeTypeText = headerView.findViewById(R.id.trash_size_type);
        // Only the header is added here; the group adapter is appended in onScanFinished, so the
        // header stays above the results.
        mAdapter.addHeaderView(headerView);
        mRecyclerView.setAdapter(mAdapter);

        AdManager.Companion.preloadAll();
    }

    @Override
    protected void loadData() {
        mPresenter.startScan();
    }

    protected void loadAd() {
        AdManager.Companion.loadInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * 退出检测
     */
    private void confirmExit() {
        // Asks before leaving only while the presenter reports cleaning; cancel does nothing, so
        // the user stays on the screen.
        if (mPresenter.isCleaning()) {
            // No dialog is shown on an activity that is already finishing.
            if (!isFinishing()) {
                new CommonDialog()
                        .setContent(R.string.InterruptScanCheckContent)
                        .setConfirmText(R.string.InterruptScan)
                        .setOnBtnClickListener(new CommonDialog.OnBtnClickListener() {
                            @Override
                            public void onCancel(@Nullable Integer id) {

                            }

                            @Override
                            public void onConfirm(@Nullable Integer id) {
                                finish();
                            }
                        }).show(getSupportFragmentManager(), "");
            }
        } else {
            finish();
        }
    }

    @Override
    public void setScanProgress(float progress) {
        mScanView.setProgress(progress);
    }

    @Override
    public void startScan() {
        // Clearing the flag here means onStop will not close the interstitial placement after this
        // point.
        mIsScanning = false;
        // Hands presenter.startScan to BaseApp.post instead of calling it directly.
        BaseApp.post(mPresenter::startScan);
    }

    @Override
    public void onScanFinished(long totalSize, long cleanSize) {
        // isClean is false here, so this call only picks between the empty layout and the content
        // layout.
        showTotalSize(totalSize, false);
        updateCleanButton(cleanSize);

        // A new group adapter is built and added on every call, filled from the presenter's
        // current groups.
        mGroupAdapter = new LargeFileCleanExpandAdapter();
        mGroupAdapter.setDataGroup(mPresenter.getGroups());
        // Checkbox events from rows come back to setGroupChecked and setChildChecked.
        mGroupAdapter.setOnGroupCheckListener(this::setGroupChecked);
        mGroupAdapter.setOnChildCheckListener(this::setChildChecked);
        mAdapter.addAdapter(mGroupAdapter);
        mGroupAdapter.notifyDataSetChanged();
    }

    /**
     * 更新一级分组视图
     */
    public void refreshGroupItem(int position) {
        // Guard needed because these refreshes are posted and may run after the activity has
        // started finishing.
        if (isFinishing()) {
            return;
        }
        mGroupAdapter.notifyGroupChanged(position);
    }

    /**
     * 更新二级分组视图
     */
    public void refreshChildItem(int position) {
        if (isFinishing()) {
            return;
        }
        mGroupAdapter.notifyGroupChanged(position);
    }

    public void refreshList() {
        if (isFinishing()) {
            return;
        }
        mGroupAdapter.notifyDataSetChanged();
    }

    /**
     * 设置一级分组选中状态
     */
    public void setGroupChecked(int groupPosition, boolean isChecked, TrashGroup item) {
        mPresenter.onGroupChecked(groupPosition, isChecked, item);
        // Posting lets the redraw run after the adapter's checkbox callback has returned, instead
        // of notifying the adapter from inside its own event.
        mHandler.post(() -> refreshGroupItem(groupPosition));
    }

    /**
     * 设置二级分组选中状态
     */
    public void setChildChecked(int groupPosition, int childPosition, boolean isChecked, TrashGroup parent, TrashChild item) {
        mPresenter.onChildChecked(groupPosition, childPosition, isChecked, parent, item);
        // This also redraws the whole parent group, so the group row's check state is redrawn
        // along with the child.
        mHandler.post(() -> refreshChildItem(groupPosition));
    }

    @Override
    public void showTotalSize(long totalSize, boolean isClean) {
        // The last reported total is stored under "large_file_size", on scan and after each clean.
        SPHelper.getInstance().putLong("large_file_size", totalSize);
        // The byte count is split into a number and a unit, shown in the two header text views.
        StorageSize sizeInfo = StorageUtil.toStorageSize(totalSize);
        mTrashSizeText.setText(CleanUnitUtil.formatStorageSize(sizeInfo));
        mTrashSizeTypeText.setText(sizeInfo.unit);

        // After a clean, a total of zero or less closes the screen; anything left triggers a full
        // list refresh on a later turn.
        if (isClean) {
            if (totalSize <= 0) {
                finish();
            } else {
                mHandler.post(this::refreshList);
            }
        } else {
            if (totalSize <= 0) {
                mLayoutEmpty.setVisibility(View.VISIBLE);
                mLayoutContent.setVisibility(View.GONE);
            } else {
                mLayoutEmpty.setVisibility(View.GONE);
                mLayoutContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新清理按钮文案并控制当前是否可点击
     */
    @Override
    public void updateCleanButton(long cleanSize) {
        StorageSize sizeInfo = StorageUtil.toStorageSize(cleanSize);
        // The label is followed by the formatted size and unit in full-width parentheses; if the
        // size formats as "1.5" and the unit is "GB", the text ends in "（1.5GB）".
        String btnText = String.format("%s（%s）", getString(R.string.Home_Ball_ButtonClean), CleanUnitUtil.formatStorageSize(sizeInfo) + sizeInfo.unit);
        mBtnClean.setText(btnText);
        // A size of zero or less makes the button unclickable and swaps in the disabled
        // background.
        if (cleanSize > 0) {
            mBtnClean.setClickable(true);
            mBtnClean.setBackgroundResource(R.drawable.bg_button_clean);
        } else {
            mBtnClean.setClickable(false);
            mBtnClean.setBackground(getResources().getDrawable(R.drawable.bg_button_clean_disable));
        }
    }

    void onCleanClick() {
        logEvent("Largefile_ScanningResult_Clean_Click");
        // The flag defaults to false, so the tip dialog is shown until it is set; once set, the
        // tip is skipped.
        if (SPHelper.getInstance().checkFlag("large_file_delete_no_longer_remind", false)) {
            mPresenter.showDeleteDialog();
        } else {
            logEvent("Largefile_ScanningResult_Clean_TipDialoge_Show");
            if (!isFinishing()) {
                // The dialog calls onCleanConfirm when the user confirms.
                new LargeFileDeleteConfirmDialog(this, this::onCleanConfirm).show();
            }
        }
    }

    /**
     * Confirmation from the tip dialog; it goes to the same presenter delete dialog as the
     * skipped-tip path.
     */
    public void onCleanConfirm(View view) {
        mPresenter.showDeleteDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a real exit counts; a plain stop, such as going to the background, leaves the ad
        // placement open.
        if (isFinishing()) {
            try {
                if (mIsScanning) {
                    mIsScanning = false;
                    AdManager.Companion.closeAdUnit(PlacementIds.INSTANCE.getInterstitialPosition());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    public void showBigFileAd() {
        // The ad is shown only when the interstitial is ready for this placement.
        AdManager.Companion.showInterstitialAd(ADFrom.PLACE_BIG_FILE_I);
    }

    /**
     * Lets the presenter reach this activity as a BaseActivity.
     */
    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }
}
