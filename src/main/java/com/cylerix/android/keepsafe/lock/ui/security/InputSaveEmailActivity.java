package com.cylerix.android.keepsafe.lock.ui.security;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cylerix.android.keepsafe.common.event.EmailVerifiedEvent;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.EventBus;

/**
 * Asks for the app lock's security email (used to reset a forgotten password). A valid address is
 * stored by InputSaveEmailPresenter and closes the screen; anything else is refused with a toast.
 * The extra is_first_setting_email tells whether this is the first setup. Saving posts
 * EmailVerifiedEvent.
 */
public class InputSaveEmailActivity extends BaseActivity implements InputSaveEmailView {
    private InputSaveEmailPresenter presenter;
    private EditText emailInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_save_email;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        presenter = new InputSaveEmailPresenter(getApplicationContext(), this);
        emailInput = findViewById(R.id.et_dialog_email_account);
        findViewById(R.id.btn_save_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!presenter.saveEmail(emailInput.getText().toString().trim())) {
                    ToastUtils.show(R.string.new_email_error);
                }
            }
        });
    }

    @Override
    public void onEmailSaved(boolean result) {
        if (result) {
            EventBus.getInstance().post(new EmailVerifiedEvent());
            finish();
        }
    }
}
