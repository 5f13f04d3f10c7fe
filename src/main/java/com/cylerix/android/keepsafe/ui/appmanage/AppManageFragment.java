/*
 * Lists installed apps with icon, name, size and an optional last-used date, and sends the
 * uninstall button to the system uninstaller. AppManagePresenter is created after the adapter is
 * attached, and it fills the list through showAppList and updateAppSize. The showLastUsed flag set
 * in showAppList decides whether dates are drawn on the next binds.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsecure.R;

import java.util.List;

/**
 * App tab of the app manager: installed apps with size and last use (when usage stats are
 * readable); "uninstall" hands the package to the system uninstaller. The presenter follows
 * installs and uninstalls.
 */
public class AppManageFragment extends BaseFragment implements AppManageContract.View {

    private AppManagePresenter<AppManageFragment> presenter;
    private BaseQuickAdapter<AppInfo, BaseViewHolder> adapter;
    private TextView totalText;
    /**
     * Set from showAppList's last argument and read by every row bind.
     */
    private boolean showLastUsed;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_manage;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        hideTitleBar();
        hideStatusBar();
        totalText = view.findViewById(R.id.tv_total);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new BaseQuickAdapter<AppInfo, BaseViewHolder>(R.layout.item_app_manage) {
            @Override
            protected void convert(BaseViewHolder helper, AppInfo item) {
                // The icon is looked up through the package manager on each bind; a package that
                // cannot be found gives a null drawable.
                helper.setImageDrawable(R.id.iv_icon, AppInstallReceiver.Companion.getAppIcon(item.getPackageName()));
                helper.setText(R.id.tv_name, item.getAppName());
                helper.setText(R.id.tv_size, CleanUnitUtil.formatBytes(item.getSize()));
                // A date appears only when the flag is on and the use time is positive, e.g. a
                // time of 0 leaves the field empty.
                helper.setText(R.id.tv_last_used, showLastUsed && item.getLastTimeUsed() > 0
                        ? DateFormat.format("yyyy-MM-dd", item.getLastTimeUsed()) : "");
                // Registers the uninstall button so its taps reach the item-child listener below.
                helper.addOnClickListener(R.id.btn_uninstall);
            }
        };
        adapter.setOnItemChildClickListener((a, v, position) -> {
            AppInfo info = adapter.getItem(position);
            if (info != null) {
                // The uninstall tap goes through showAppInfo, which opens the uninstaller.
                showAppInfo(info, info.getSize());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Created after the adapter is attached, so the list it loads has rows to fill.
        presenter = new AppManagePresenter<>(getContext(), this);
        presenter.loadAppList();
    }

    @Override
    public void showAppList(@Nullable List<? extends AppInfo> list, long sum, boolean updateData, boolean callListener) {
        showLastUsed = callListener;
        // The list is copied so the adapter holds its own list; a null list is passed on as null.
        adapter.setNewData(list == null ? null : new java.util.ArrayList<>(list));
        totalText.setText(CleanUnitUtil.formatBytes(sum));
    }

    @Override
    public void showAppInfo(@Nullable AppInfo appInfo, long ocd) {
        if (appInfo == null) {
            return;
        }
        // ACTION_DELETE with a package URI, e.g. package:com.example.app, asks the system to
        // uninstall that app, and the user still confirms there.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + appInfo.getPackageName()));
        startActivity(intent);
    }

    @Override
    public void updateAppSize(AppInfo info, long totalSize) {
        // Redraws every row rather than looking up the changed item's position, then shows the new
        // total.
        adapter.notifyDataSetChanged();
        totalText.setText(CleanUnitUtil.formatBytes(totalSize));
    }
}
