/*
 * initView reads the stored security email once and shows it in the email field. Each button press
 * hands that email to MailboxValidationPresenter: one button asks for a code, the other sends the
 * typed code to be checked. The presenter answers through onVerifyResult, which either opens the
 * password setup through SettingLockFragment or shows an error toast.
 */
package com.cylerix.android.keepsafe.lock.ui.security;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylerix.android.keepsafe.lock.ui.setting.SettingLockFragment;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.SPHelper;

/**
 * Forgotten lock password: a code is sent to the stored security email, and once the server
 * accepts the code typed back, the password setup opens in reset mode.
 */
public class ResetLockPswActivity extends BaseActivity implements ResetLockPswView {
    private MailboxValidationPresenter presenter;
    private EditText codeInput;
    private String email;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_lock_psw;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        presenter = new MailboxValidationPresenter(getApplicationContext(), this);
        // Falls back to an empty string when no email was ever stored, and that same value is then
        // sent unchanged with both requests.
        email = SPHelper.getInstance().getString("secret_email", "");
        ((TextView) findViewById(R.id.et_dialog_email_account)).setText(email);
        codeInput = findViewById(R.id.et_change_save_email_identify);
        findViewById(R.id.btn_get_save_email_identify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendVerifyCode(email);
            }
        });
        findViewById(R.id.btn_save_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed code is trimmed, so stray leading or trailing spaces do not fail the
                // check.
                presenter.verifyCode(codeInput.getText().toString().trim(), email);
            }
        });
    }

    @Override
    public void onVerifyResult(boolean isVerify) {
        if (isVerify) {
            SettingLockFragment.startResetPassword(this);
        } else {
            ToastUtils.show(R.string.identifycode_or_email_error);
        }
    }
}
