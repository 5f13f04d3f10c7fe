/*
 * Shows the intruder-photo screen: a switch that turns the snapshot feature on or off, and a
 * three-column grid of captured photos when it is on. The presenter loads and deletes photos and
 * reports back through the UnlockViewCallback methods, while onCheckedChanged, checkPermissions
 * and requestPermissions gate the switch on camera and storage permission. The on/off state is
 * kept in the "switch_snapshot_status" key and mirrored into the properties model. Permission
 * results return either through onPermissionGranted/onPermissionDenied or, on Android 11+, through
 * onResume via waitingPermissionResult. A SnapshotStatusEvent from the settings screen refreshes
 * the header row.
 */
package com.cylerix.android.keepsafe.ui.snapshot;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Optional;

import com.cylerix.android.keepsafe.adapter.IntruderListAdapter;
import com.cylerix.android.keepsafe.command.SnapshotStatusEvent;
import com.cylerix.android.keepsafe.data.model.IntruderPhotoModel;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.dialog.SnapshotPopupDialog;
import com.cylerix.android.keepsafe.ui.dialog.SnapshotSettingDialog;
import com.cylerix.android.keepsafe.util.Android11StoragePermissionHelper;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.google.android.material.snackbar.Snackbar;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.common.PropertiesModel;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.ApkUtil;
import app.storage.KeyValueStore;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.List;

public class SnapShotActivity extends BaseActivity implements UnlockViewCallback {

    /**
     * Owns the hasIntruder flag that this activity reads to pick between the photo list and the
     * guide, and resets when the last photo goes.
     */
    SnapShotPresenter presenter;
    IntruderListAdapter adapter;
    CheckBox snapshotSwitch;
    LinearLayout contentOff;
    LinearLayout contentOn;
    RecyclerView recyclerView;
    ImageView mStatusView;
    Button mBtnSetting;
    TextView mContetnDesc;
    TextView mHeaderSetting;
    /**
     * Built lazily on the first denial and reused by later denials until releaseSnapshotResources
     * drops it.
     */
    private Snackbar snackbar;
    /**
     * Set only when the Android 11+ storage screen is launched, and consumed once by the next
     * onResume.
     */
    private boolean waitingPermissionResult = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_snapshot;
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        logEvent("Sum_Intruders_Use");
        initSnapshotToolbar ();
        adapter = new IntruderListAdapter ();
        // Three photos per row.
        recyclerView.setLayoutManager (new GridLayoutManager (SnapShotActivity.this, 3));
        recyclerView.setAdapter (adapter);
        ClickableSpan clickableSpan = new ClickableSpan () {
            @Override
            public void onClick(@NonNull View widget) {
                logEvent("IntruderPictureSettingClick");
                startActivity (new Intent (SnapShotActivity.this, SnapshotSettingActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(SnapShotActivity.this, R.color.c3));
                ds.setUnderlineText(false);
                ds.bgColor = getResources ().getColor (R.color.white);
            }
        };
    }

    @Override
    protected void initPresenter() {
        presenter = new SnapShotPresenter(this, SnapShotActivity.this);
        if (isSnapshotEnabled ()) {
            boolean hasPermission = checkPermissions ();
            snapshotSwitch.setChecked(hasPermission);
        }else {
            // Feature off: the header row stays hidden and the switch keeps its unchecked layout
            // state.
            mHeaderSetting.setVisibility (View.GONE);
        }
    }

    @Override
    protected void subscribeEvents() {
        adapter.setOnItemClickListener (this::onPhotoClick);
        // bindToLifecycle ends the subscription with the activity, and the empty error handler
        // drops stream errors instead of crashing.
        EventBus.getInstance().toObservable (SnapshotStatusEvent.class)
                .compose (bindToLifecycle ())
                .observeOn (AndroidSchedulers.mainThread ())
                .subscribe (this::onSnapshotStatusChanged, throwable -> { });
    }

    @Override
    protected void initListeners() {

    }

    private void initSnapshotToolbar () {
        setupTitleBar();
        titleBar.setSubPageTitle(R.string.intruder_snaps_1);
        titleBar.setPageRightBtn(this, R.drawable.ic_toolbar_more, -1);
    }

    /**
     * Receives taps from both the settings button and the switch. For the switch this only logs,
     * because the state change itself goes through onCheckedChanged.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btn_setting) {
            logEvent("IntruderNonpictureSettingClick");
            startActivity(new Intent(SnapShotActivity.this, SnapshotSettingActivity.class));
        } else if (view.getId() == R.id.switch_snapshot) {
            if (snapshotSwitch.isChecked()) {
                logEvent("Intruder_Switch_Open");
            }
        }
    }

    @Override
    public void onMoreClick() {
        // A dialog cannot be shown on a finishing activity, so the tap is ignored.
        if (isFinishing())
            return;
        logEvent("IntruderMoreClick");
        SnapshotSettingDialog dialog = new SnapshotSettingDialog ();
        dialog.show(getSupportFragmentManager(), SnapshotPopupDialog.class.getName());
    }

    @Override
    public void closeActivity() {
        finish ();
    }

    @Override
    public void onIntruderPhotosLoaded(List<IntruderPhotoModel> list) {
        // Photos are shown only when the list is non-empty and the switch is checked. An empty
        // list goes straight to the empty state, and a non-empty list with the switch off still
        // fills the adapter but shows the guide.
        if (list.size() > 0) {
            adapter.clear ();
            adapter.addAll(list);
            if (snapshotSwitch.isChecked ()) {
                showIntruderList();
            } else {
                showEmptyState();
            }
        }else {
            showEmptyState();
        }
    }

    public void onPhotoClick(View view, IntruderPhotoModel photoModel, int position) {
        logEvent("Intruder_Photo_Click");
        PhotoFragment.show(SnapShotActivity.this, photoModel);
    }

    @Override
    public void onPhotoRemoved(IntruderPhotoModel photoModel) {
        // When the removed photo was the last one, the presenter's flag is cleared so a later
        // re-enable shows the guide instead of an empty grid.
        adapter.remove (photoModel);
        adapter.notifyDataSetChanged ();
        if (adapter.getItemCount() == 0) {
            presenter.hasIntruder = false;
            showEmptyState();
        }
    }

    @Override
    public void onClearSuccess() {
        ToastUtils.showToast (getString (R.string.clear_intruder_photo_success));
        adapter.clear ();
        // Resetting the flag keeps setSnapshotEnabled from choosing the list view after everything
        // was deleted.
        presenter.hasIntruder = false;
        showEmptyState ();
    }

    @Override
    public void onClearFailed() {
        ToastUtils.showToast (getString (R.string.clear_intruder_photo_fail));
    }

    @Override
    public void onPermissionGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionGranted(requestCode, perms);
        onStoragePermissionGranted();
    }

    @Override
    public void onPermissionDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionDenied(requestCode, perms);
        onStoragePermissionDenied();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy ();
    }

    @Override
    public void onResume() {
        super.onResume ();
        // The "more" toolbar button is shown only when the feature flag is on and camera plus both
        // storage permissions are granted; otherwise it is hidden.
        if (KeyValueStore.getInstance().getBoolean("switch_snapshot_status", false)) {
            boolean hasPermission = checkPermissions ();
            if (hasPermission) {
                titleBar.setPageRightBtn(this, R.drawable.ic_toolbar_more, -1);
            } else {
                titleBar.setPageRightInVisible();
            }
        } else {
            titleBar.setPageRightInVisible();
        }
        // returning from the Android 11 storage permission screen
        if (waitingPermissionResult) {
            waitingPermissionResult = false;
            // isExternalStorageManager exists only from API 30, so the returned state is judged
            // there; on older versions the flag is just cleared.
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    onStoragePermissionGranted();
                } else {
                    onStoragePermissionDenied();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resources are released only when the activity is actually going away, not when it is
        // merely hidden behind another screen.
        if (isFinishing ()) {
            releaseSnapshotResources();
        }
    }

    @Optional
    public void onCheckedChanged(CompoundButton button, boolean ischeck) {
        if (!ischeck) {
            setSnapshotEnabled(ischeck);
            titleBar.setPageRightInVisible();
            return;
        }
        boolean hasPermission = checkPermissions ();
        if (hasPermission) {
            // Photos are requested before the layout switch, so setSnapshotEnabled reads whatever
            // hasIntruder the presenter holds at that moment.
            presenter.loadPhotos();
            setSnapshotEnabled(ischeck);
            titleBar.setPageRightBtn(this, R.drawable.ic_toolbar_more, -1);
        } else {
            snapshotSwitch.setChecked(false);
            requestPermissions();
        }
    }

    /**
     * Writes the state both to the key-value store and to the properties model, then toggles the
     * panels. When enabled, the presenter's intruder flag chooses between the photo list and the
     * guide.
     */
    private void setSnapshotEnabled(boolean isCheck) {
        KeyValueStore.getInstance().putBoolean("switch_snapshot_status", isCheck);
        saveSnapshotStatus(isCheck);
        if (isCheck) {
            contentOff.setVisibility (View.GONE);
            L.debug ("SnapShotActivity   hasIntruder = " + presenter.hasIntruder);
            if (presenter.isHasIntruder()) {
                showIntruderList();
            }else {
                showOpenGuide();
            }
        }else {
            mHeaderSetting.setVisibility (View.GONE);
            contentOff.setVisibility (View.VISIBLE);
            contentOn.setVisibility (View.GONE);
            recyclerView.setVisibility (View.GONE);
        }
    }

    private boolean isSnapshotEnabled () {
        return KeyValueStore.getInstance().getBoolean("switch_snapshot_status", false);
    }

    /**
     * Mirrors the camera and storage grant state into the properties model as "Y"/"N" and saves it
     * once only if either value changed. Example: stored "Y"/"Y", camera granted, storage denied →
     * storage becomes "N", doRecord is 1, one save. The result is true only when all three
     * permissions are granted.
     */
    private boolean checkPermissions() {
        PropertiesModel model = ApkUtil.getProperties();
        int doRecord = 0;
        if (!PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.CAMERA)) {
            if (!"N".equals (model.PERMISSION_CAMERA)) {
                model.PERMISSION_CAMERA = "N";
                doRecord = 1;
            }
        } else {
            if (!"Y".equals (model.PERMISSION_CAMERA)) {
                model.PERMISSION_CAMERA = "Y";
                doRecord = 1;
            }
        }
        // Storage counts as granted only when both write and read are granted.
        if (!PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))  {
            if (!"N".equals (model.PERMISSION_STORAGE_READ)) {
                model.PERMISSION_STORAGE_READ = "N";
                doRecord = 1;
            }
        } else {
            if (!"Y".equals (model.PERMISSION_STORAGE_READ)) {
                model.PERMISSION_STORAGE_READ = "Y";
                doRecord = 1;
            }
        }
        if (doRecord == 1) {
            ApkUtil.saveProperties(model);
        }
        return PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void requestPermissions() {
        logEvent("StoragePermissionRequireIntruder");
        // On Android 11+ with storage missing, the helper screen is opened and the result is
        // picked up in onResume; the runLast intent is passed along to that helper. With storage
        // already granted there, only the camera is requested through the normal runtime flow.
        // Older versions request all three permissions at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!PermissionsHelper.hasPermissions (BaseApp.getInstance ().getContext (),
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                waitingPermissionResult = true;
                Intent runLastIntent = new Intent(this, SnapShotActivity.class);
                runLastIntent.putExtra("runLast", true);
                Android11StoragePermissionHelper.INSTANCE.checkPermission(this, getSupportFragmentManager(), getLifecycle(), runLastIntent, () -> kotlin.Unit.INSTANCE);
            } else {
                PermissionsHelper.requestPermissions(this, this, Manifest.permission.CAMERA);
            }
        } else {
            PermissionsHelper.requestPermissions(this, SnapShotActivity.this,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Called from onStop when finishing. Nulls the presenter, which makes onDestroy and
     * onSnapshotStatusChanged skip their presenter work afterwards.
     */
    private void releaseSnapshotResources() {
        if (snackbar != null) {
            if (snackbar.getView() != null) {
                ((Snackbar.SnackbarLayout) snackbar.getView()).removeAllViews();
            }
            snackbar = null;
        }
        presenter.release();
        presenter = null;
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }

    /**
     * Builds a Snackbar with an empty message and a 3000 ms duration, then replaces its look with
     * a custom layout: the default background and padding are removed and the inflated view is
     * added full width, centred vertically.
     */
    private void showPermissionSnackbar(View v) {
        WeakReference<View> weakReference = new WeakReference<>(v);
        snackbar = Snackbar.make(weakReference.get(), "", 3000);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setBackground(null);

        View snackView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.widget_snackbar_layout, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
        p.gravity = Gravity.CENTER_VERTICAL;
        layout.setPadding(0, 0, 0, 0);
        layout.addView(snackView, -1, p);
        TextView tv = layout.findViewById(R.id.snackbar_title);
        tv.setText(getString(R.string.permission_not_granted));
        TextView tv2 = layout.findViewById(R.id.permission_des);
        tv2.setText(getString(R.string.permission_snapshot_intent));
        TextView tvButton = layout.findViewById(R.id.snackbar_button);
        // The custom button asks for permissions again and dismisses the bar.
        tvButton.setOnClickListener(this::onSnackbarActionClick);
    }

    public void onSnackbarActionClick(View view) {
        requestPermissions();
        snackbar.dismiss();
    }

    private void onStoragePermissionGranted() {
        if (snapshotSwitch != null) {
            snapshotSwitch.setChecked(true);
        }
        logEvent("StoragePermissionopenIntruder");
    }

    /**
     * Shows the same Snackbar instance on each denial, creating it first if it does not exist,
     * anchored on the photo grid.
     */
    private void onStoragePermissionDenied() {
        if (snapshotSwitch != null) {
            snapshotSwitch.setChecked(false);
        }
        if (snackbar == null) {
            showPermissionSnackbar(recyclerView);
        }
        snackbar.show();
    }

    /**
     * Clears the stored "find_intruder" entry before falling back to the guide layout.
     */
    private void showEmptyState() {
        KeyValueStore.getInstance().putString ("find_intruder", "");
        showOpenGuide ();
    }

    /**
     * Shows the "on" guide panel and hides both the header row and the grid; it does not touch the
     * "off" panel.
     */
    private void showOpenGuide() {
        contentOn.setVisibility (View.VISIBLE);
        mHeaderSetting.setVisibility (View.GONE);
        recyclerView.setVisibility (View.GONE);
        KeyValueStore.getInstance ().getBoolean ("switch_mail_photos_status", false);
        mContetnDesc.setText(R.string.snapshot_open_desc);
    }

    /**
     * The settings header row appears above the grid only while mail-photos is off.
     */
    private void showIntruderList() {
        mHeaderSetting.setVisibility (KeyValueStore.getInstance ().getBoolean ("switch_mail_photos_status", false) ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility (View.VISIBLE);
        contentOff.setVisibility (View.GONE);
        contentOn.setVisibility (View.GONE);
    }

    /**
     * Acts only while the feature is on and the presenter still exists; releaseSnapshotResources nulls it.
     */
    public void onSnapshotStatusChanged(SnapshotStatusEvent event) throws Exception {
        if (KeyValueStore.getInstance().getBoolean("switch_snapshot_status", false)) {
            if (presenter != null) {
                // With photos present only the header visibility is refreshed, since the mail
                // switch may have changed; without photos the guide is shown again.
                if (presenter.hasIntruder) {
                    mHeaderSetting.setVisibility (KeyValueStore.getInstance ().getBoolean ("switch_mail_photos_status", false) ? View.GONE : View.VISIBLE);
                } else {
                    showOpenGuide ();
                }
            }
        }
    }

    /**
     * Stores "Y" or "N" in the properties model and saves only when the value differs from the
     * stored one, so repeated toggles to the same state do not write again.
     */
    public void saveSnapshotStatus(boolean isCheck) {
        PropertiesModel model = ApkUtil.getProperties();
        String status = isCheck ? "Y" : "N";
        if (!status.equals(model.FUNC_RECORD_INTRUDER)) {
            model.FUNC_RECORD_INTRUDER = status;
            ApkUtil.saveProperties(model);
        }
    }
}
