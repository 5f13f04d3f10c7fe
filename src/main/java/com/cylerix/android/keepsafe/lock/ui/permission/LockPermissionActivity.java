/*
 * Wires a RecyclerView to a PermissionAdapter and forwards each row tap to the presenter, which
 * decides which setting to open. initView builds the presenter with this activity as its view, and
 * the presenter pushes rows back through showPermissions. onResume asks it for a fresh list, so
 * the rows reflect any change the user made while away. onDestroy stops the presenter's timer
 * before the base teardown runs.
 */
package com.cylerix.android.keepsafe.lock.ui.permission;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.lock.adapter.PermissionAdapter;
import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

import java.util.List;

/**
 * The app lock's permission page: lists what the lock needs (from LockPermissionPresenter) and
 * opens the matching setting on a tap. The list is reloaded on every resume.
 */
public class LockPermissionActivity extends BaseActivity implements LockPermissionContract.View {
    private LockPermissionPresenter presenter;
    private PermissionAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_permission;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        titleBar.setSubPageTitle(R.string.applock_txt_title);
        // The application context is given as the context argument, while the activity itself is
        // passed as the view that receives the list.
        presenter = new LockPermissionPresenter(getApplicationContext(), this);
        adapter = new PermissionAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<PermissionModel>() {
            @Override
            public void onItemClick(View view, PermissionModel data, int index) {
                presenter.handlePermissionClick(data);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadPermissionList();
    }

    @Override
    public void onDestroy() {
        presenter.stopTimer();
        super.onDestroy();
    }

    @Override
    public void showPermissions(List<PermissionModel> models) {
        // Replaces the whole list rather than merging, so loading again on each resume never
        // duplicates rows.
        adapter.clear();
        adapter.addAll(models);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }
}
