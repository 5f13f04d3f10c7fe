/*
 * Lets the user pick apps to lock from a list that the presenter fills, then locks the picked apps
 * and moves on. Each LocalApp's selected flag in the adapter data is the one record of the choice.
 * The header's check-all box and the protect button's text and enabled state are recomputed from
 * those flags after each change. A row tap toggles one flag and the check-all tap sets every flag.
 * The protect button, wired in the binding class, hands the selection to the presenter, then
 * either starts password setup or opens the lock list.
 */
package com.cylerix.android.keepsafe.lock.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.adapter.RecommendLockAdapter;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.ui.applock.AppLockActivity;
import com.cylerix.android.keepsafe.lock.ui.setting.SettingLockFragment;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.List;

public class LockGuideActivity extends BaseActivity implements LockGuideView {

    TextView mBtnProtect;
    RecyclerView recyclerView;
    RecommendLockAdapter recommendAdapter;
    LockGuidePersenter presenter;

    View checkAllLayout;
    View checkAllBoxWrap;
    CheckBox checkAllBox;

    /**
     * Reused buffer: getSelectedApps clears and refills this same list on every call, so a list
     * returned earlier changes whenever the selection or its count is read again.
     */
    private List<LocalApp> selectedApps = new ArrayList<>();

    /**
     * Counts by rebuilding the selection, so it walks all adapter data each time and overwrites
     * selectedApps as a side effect.
     */
    private int getSelectedCount() {
        int temp = 0;
        List<LocalApp> mDatas = getSelectedApps();
        temp = mDatas.size();
        return temp;
    }

    private List<LocalApp> getSelectedApps() {
        selectedApps.clear();
        List<LocalApp> mDatas = recommendAdapter.getData();
        for (LocalApp localApp : mDatas) {
            if (localApp.getSelected()) {
                L.log(localApp.getAppName() + " localApp.isLocked() : " + localApp.isLocked());
                selectedApps.add(localApp);
            }
        }
        return selectedApps;
    }

    /**
     * The box is checked exactly when every row is selected: with 5 apps and 5 selected it is
     * checked, with 5 apps and 4 selected it is not. With no apps the header row is hidden, even
     * though 0 == 0 would check the box.
     */
    private void updateCheckAllState() {
        int all = recommendAdapter.getData().size();
        long selected = getSelectedCount();
        checkAllLayout.setVisibility(all > 0 ? View.VISIBLE : View.GONE);
        checkAllBox.setChecked(all == selected);
    }

    /**
     * The argument only decides the enabled state and which text shows. The number inside the text
     * is recounted from the flags, so callers must update the flags before calling.
     */
    private void updateProtectButton(long mProtectCounts) {
        mBtnProtect.setEnabled(mProtectCounts > 0);
        if (mProtectCounts > 0) {
            mBtnProtect.setText(getString(R.string.lock_num, getSelectedCount()));
        } else {
            mBtnProtect.setText(getString(R.string.applock_txt_lock));
        }
    }

    /**
     * Only holders between the first and last visible positions are touched, since
     * findViewHolderForAdapterPosition gives null for rows that are not laid out. The cast needs
     * the LinearLayoutManager set in initViews.
     */
    private void setAllItemsChecked(boolean checked) {
        LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
        int fPos = layout.findFirstVisibleItemPosition();
        int lPos = layout.findLastVisibleItemPosition();
        for (int i = fPos; i <= lPos; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder instanceof BaseViewHolder) {
                ((BaseViewHolder) viewHolder).setChecked(R.id.switch_lock, checked);
            }
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new LockGuidePersenter(getApplicationContext(), this);
    }

    public void closePage() {
        finish();
    }

    @Override
    public void showApps(List<LocalApp> data) {
        L.log("LOCK_GUIDE data.SIZE = " + data.size());
        // addData appends, so a second call adds the apps again after the existing rows instead of
        // replacing them.
        recommendAdapter.addData(data);
        updateCheckAllState();
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    public void onClick(View view) {
        logEvent("Applock_EnterPage_Click");
        if (getSelectedCount() == 0) {
            ToastUtils.show(R.string.toast_select_empty);
            return;
        }
        // The flag defaults to true, so a missing preference is treated as first use. The
        // selection is locked now and guarded once the password is set.
        if (KeyValueStore.getInstance().getBoolean("is_first_setlock", true)) {
            // In both branches the selection is locked before the next page starts.
            if (presenter != null) {
                presenter.lockSelectedApps(getSelectedApps());
            }
            // 首次使用APP 应用锁，设置密码密码引导页
            SettingLockFragment fragment = new SettingLockFragment();
            fragment.startResetPassword(this);
        } else {
            if (presenter != null) {
                presenter.lockSelectedApps(getSelectedApps());
            }
            // Finishing here means going back from the lock list does not return to this guide.
            openActivity(AppLockActivity.class);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logEvent("Applock_EnterPage_Show");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information_guide_layout;
    }

    @Override
    protected void loadData() {
        presenter.loadApps();
        // The count reflects the adapter data at this moment, which may be before showApps has
        // added anything.
        mBtnProtect.setText(getString(R.string.lock_num, getSelectedCount()));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initTitleBar();
        titleBar.setSubPageTitle(R.string.applock_txt_title);
        new LocalAppDaoHelper(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Created with no data, since rows arrive through showApps. The header added below takes
        // adapter position 0, which shifts every row down by one.
        recommendAdapter = new RecommendLockAdapter(null);

        // Inflated against the list's parent for layout parameters but not attached, because the
        // adapter attaches it as the header.
        View headerView = getLayoutInflater().inflate(R.layout.view_empty_header, (ViewGroup) recyclerView.getParent(), false);
        checkAllLayout = headerView.findViewById(R.id.checkAllLayout);
        checkAllBoxWrap = headerView.findViewById(R.id.checkAllBoxWrap);
        checkAllBox = (CheckBox) headerView.findViewById(R.id.checkAllBox);
        recommendAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(recommendAdapter);
    }

    @Override
    public void initListeners() {
        checkAllBoxWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are blocked while the flags and the visible rows are updated, and allowed
                // again at the end.
                checkAllBoxWrap.setClickable(false);
                checkAllBox.setChecked(!checkAllBox.isChecked());
                boolean isCheck = checkAllBox.isChecked();
                int selectCounts = 0;
                if (isCheck) {
                    selectCounts = recommendAdapter.getData().size();
                } else {
                    selectCounts = 0;
                }
                int len = recommendAdapter.getData().size();
                for (int i = 0; i < len; i++) {
                    LocalApp localApp = recommendAdapter.getData().get(i);
                    // Flags change only while a presenter exists; without one, selectCounts still
                    // reports all or none, so the button can disagree with the flags.
                    if (localApp != null && presenter != null) {
                        if (localApp.getSelected() != isCheck) {
                            localApp.setSelected(isCheck);
                        }
                    }
                }
                // The model flags are already set, so the visible switches are brought in line
                // with them before the button reads the count.
                setAllItemsChecked(isCheck);
                updateProtectButton(selectCounts);
                checkAllBoxWrap.setClickable(true);
            }
        });
        recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LocalApp localApp = (LocalApp) adapter.getItem(position);
                if (localApp != null) {
                    if (localApp.getSelected()) {
                        localApp.setSelected(false);
                    } else {
                        localApp.setSelected(true);
                    }
                    // 加上一个headview的item
                    recommendAdapter.notifyItemChanged(position + 1);
                    // Both updates read the flag just toggled, so they must run after the toggle
                    // and the row refresh.
                    updateProtectButton(getSelectedCount());
                    updateCheckAllState();
                }
            }
        });
    }
}
