/*
 * Screen that edits the intruder-snapshot options: how many failed unlocks trigger a photo (1 to
 * 3), whether photos are mailed, and the shutter-volume switch. Changes are written to the
 * key-value store and, for the threshold and mail options, to the properties model, which is saved
 * only when a value differs. Every onResume reloads the controls from the store. An
 * EmailVerifiedEvent turns mailing on once an address exists, and onDestroy logs the last
 * threshold choice.
 */
package com.cylerix.android.keepsafe.ui.snapshot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cylerix.android.keepsafe.command.SnapshotStatusEvent;
import com.cylerix.android.keepsafe.common.event.EmailVerifiedEvent;
import com.pelrivik.android.base.utils.ApkUtil;
import com.cylerix.android.keepsafe.lock.ui.security.InputSaveEmailActivity;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.common.PropertiesModel;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SnapshotSettingActivity extends BaseActivity {

    Switch mMailInvaderPhotosSwitch;
    Switch mCamareVolumeSwitch;
    RadioButton mOnce;
    RadioButton mSecondary;
    RadioButton mThrice;
    LinearLayout settingSound;
    TextView mMailInvaderPhotosDesc;

    /**
     * Set when the properties model gets a new value, and reset by saveSettings so each change is
     * saved once.
     */
    boolean settingsChanged = false;
    /**
     * Id of the last control passed to onCheckedChanged, read by logIntruderNum when the screen is
     * destroyed.
     */
    int selectedId;
    private int unlockErrCount;

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void subscribeEvents() {
        EventBus.getInstance().toObservable(EmailVerifiedEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEmailVerified, throwable -> { });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_snapshot_setting;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSettings();
    }

    public void closeActivity() {
        finish();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setupTitleBar();
        titleBar.setSubPageTitle(R.string.snapshot_setting_title);
       // The sound setting row is always hidden here.
       settingSound.setVisibility (View.GONE);

        // Each radio label is the same string formatted with its count.
        mOnce.setText (getString(R.string.intruder_snaps_9, "1"));
        mSecondary.setText (getString(R.string.intruder_snaps_9, "2"));
        mThrice.setText (getString(R.string.intruder_snaps_9, "3"));
    }

    /**
     * Radio buttons in a group report both the newly checked and the unchecked button, so only the
     * checked case writes anything. The properties model is fetched fresh on every call and saved
     * at the end only when some value changed.
     */
    public void onCheckedChanged(CompoundButton button, boolean ischeck) {
        selectedId = button.getId();
        PropertiesModel model = ApkUtil.getProperties ();
        L.debug ("onCheckedChanged  isChecked = " + ischeck);
        switch (button.getId()) {
            case R.id.once:
                if (ischeck) {
                    if (!"1".equals (model.FUNC_INTRUDER_THRESHOLD_NUM)) {
                        model.FUNC_INTRUDER_THRESHOLD_NUM = "1";
                        settingsChanged = true;
                    }
                    // The threshold goes to the store even when the model already holds it.
                    KeyValueStore.getInstance().putInt("max_unlock_err_count", 1);
                }
                break;
            case R.id.secondary:
                if (ischeck) {
                    if (!"2".equals (model.FUNC_INTRUDER_THRESHOLD_NUM)) {
                        model.FUNC_INTRUDER_THRESHOLD_NUM = "2";
                        settingsChanged = true;
                    }
                    KeyValueStore.getInstance().putInt("max_unlock_err_count", 2);
                }
                break;
            case R.id.thrice:
                if (ischeck) {
                    if (!"3".equals (model.FUNC_INTRUDER_THRESHOLD_NUM)) {
                        model.FUNC_INTRUDER_THRESHOLD_NUM = "3";
                        settingsChanged = true;
                    }
                    KeyValueStore.getInstance().putInt("max_unlock_err_count", 3);
                }
                break;
            case R.id.switch_on_mail_invader_photos:
                String email = KeyValueStore.getInstance().getString("secret_email", "");
                // Without a saved address nothing is persisted and no event is posted. The switch
                // is put back from the stored flag on the next onResume, after the address screen
                // closes.
                if (TextUtils.isEmpty(email)) {
                    if (ischeck) {
                        // no e-mail saved yet, ask the user for one first
                        Intent intent = new Intent(SnapshotSettingActivity.this, InputSaveEmailActivity.class);
                        intent.putExtra("is_first_setting_email", false);
                        startActivity(intent);
                    }

                    break;
                } else if (ischeck) {
                    mMailInvaderPhotosDesc.setText(email);
                } else {
                    mMailInvaderPhotosDesc.setText(R.string.mail_invader_photos_hint);
                }
                String s = ischeck ? "Y" : "N";
                if (!s.equals(model.FUNC_INTRUDER_EMAIL_NOTIFICATION)) {
                    settingsChanged = true;
                    model.FUNC_INTRUDER_EMAIL_NOTIFICATION = ischeck ? "Y" : "N";
                }
                // The posted event lets SnapShotActivity refresh its header row.
                KeyValueStore.getInstance().putBoolean("switch_mail_photos_status", ischeck);
                EventBus.getInstance().post(new SnapshotStatusEvent());
                break;
            case R.id.switch_on_volume:
                // The volume switch lives only in the key-value store, never in the properties
                // model.
                KeyValueStore.getInstance().putBoolean("switch_snapshot_volume_status", ischeck);
                break;
        }

        if (settingsChanged) {
            saveSettings(model);
        }
    }

    public void onEmailVerified(EmailVerifiedEvent event) throws Exception {
        // Reads the address from the store and switches mailing on. The model is saved here
        // without first checking whether its value changed.
        String email = KeyValueStore.getInstance().getString("secret_email", "");
        mMailInvaderPhotosDesc.setText(email);
        KeyValueStore.getInstance().putBoolean("switch_mail_photos_status", true);
        mMailInvaderPhotosSwitch.setChecked(true);
        PropertiesModel model = ApkUtil.getProperties ();
        model.FUNC_INTRUDER_EMAIL_NOTIFICATION = "Y";
        saveSettings(model);
    }

    private void loadSettings() {
        boolean isOpenEmail = KeyValueStore.getInstance ().getBoolean ("switch_mail_photos_status", false);
        mMailInvaderPhotosSwitch.setChecked(isOpenEmail);
        boolean isOpenAlram = KeyValueStore.getInstance ().getBoolean ("switch_snapshot_volume_status", false);
        mCamareVolumeSwitch.setChecked(isOpenAlram);
        // The threshold defaults to 3 when none is stored; any value outside 1 to 3 leaves all
        // three radio buttons as they were.
        unlockErrCount = KeyValueStore.getInstance ().getInt ("max_unlock_err_count", 3);
        switch (unlockErrCount) {
            case 1 :
                mOnce.setChecked (true);
                break;
            case 2 :
                mSecondary.setChecked (true);
                break;
            case 3 :
                mThrice.setChecked (true);
                break;
        }
    }

    private void saveSettings(PropertiesModel model) {
        ApkUtil.saveProperties(model);
        settingsChanged = false;
    }

    private void logIntruderNum() {
        // Logs only when the last control changed was one of the threshold buttons; toggling a
        // switch last skips logging.
        switch (selectedId) {
            case R.id.once:
                logEvent("IntruderNum1");
                break;
            case R.id.secondary:
                logEvent("IntruderNum2");
                break;
            case R.id.thrice:
                logEvent("IntruderNum3");
                break;
        }
    }

    @Override
    public void onDestroy() {
        logIntruderNum();
        super.onDestroy ();
    }

}
