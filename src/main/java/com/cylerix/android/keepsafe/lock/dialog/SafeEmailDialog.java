/*
 * Lets the user replace the stored email. It shows the current address from "secret_email", takes
 * a new address and a verification code, and passes sending and checking to a DialogPresenter that
 * is given this dialog as its SafeEmailView. After a code is requested, a 60-second
 * CountDownTimerUtils starts. CountDownCommand events from the EventBus set canSendCode, which
 * together with the new-email text decides whether the send button is clickable and selected. A
 * global-layout listener scrolls the content up when the soft keyboard would cover the button row.
 * Views come from SafeEmailDialog_ViewBinding, and the optional OnEmailChangeListener hears about
 * success, Back and cancel.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.command.CountDownCommand;
import com.cylerix.android.keepsafe.lock.util.CountDownTimerUtils;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;
import android.text.TextUtils;

public class SafeEmailDialog extends BaseDialog implements SafeEmailView {
    TextView countDownButton;
    LinearLayout mNewEmailLayout;
    LinearLayout mIdentifyCodeLayout;
    TextView mOldEmail;
    EditText mNewEmail;
    ImageView mDel;
    LinearLayout mBtn;
    EditText identifyCode;
    FrameLayout mLinearLayout;

    /**
     * Created in initData and nulled in releaseResources. The send and confirm clicks dereference
     * it, so they need initData to have run.
     */
    DialogPresenter emailVerifier;
    /**
     * Fetched from the activity in initViews and used to hide the keyboard for both edit fields.
     */
    InputMethodManager inputMethodManager;
    /**
     * The observer and listener are kept so the listener can be removed on destroy, or by itself
     * once the buttons are visible.
     */
    ViewTreeObserver layoutObserver;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The last upward scroll applied to the content, in pixels.
     */
    int scrollOffset;
    private OnEmailChangeListener listener;

    /**
     * False while a resend countdown runs. Set from CountDownCommand.isRunning (true once the countdown is over).
     */
    boolean canSendCode = true;

    public SafeEmailDialog() {
    }

    /**
     * Called from onDestroy before super. The layout listener is removed only while the observer
     * is alive. Otherwise the two fields keep their values.
     */
    private void releaseResources() {
        if (mNewEmail != null) {
            mNewEmail.addTextChangedListener(null);
        }

        mNewEmail = null;
        if (layoutListener != null && layoutObserver != null && layoutObserver.isAlive()) {
            layoutObserver.removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
            layoutObserver = null;
        }

        emailVerifier = null;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Back is consumed only when a listener is set. Without one, false is returned and default
        // handling applies.
        if (listener != null) {
            if (i == KeyEvent.KEYCODE_BACK) {
                dismiss();
                listener.onBackPressed();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onVerifyResult(boolean success) {
        // On success, the keyboard is hidden for both fields before dismissing, then onSuccess is
        // called.
        if (success) {
            inputMethodManager.hideSoftInputFromWindow(mNewEmail.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(identifyCode.getWindowToken(), 0);
            ToastUtils.show(getResources().getString(R.string.reset_email_success));
            dismiss();

            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            ToastUtils.show(getResources().getString(R.string.identifycode_or_email_error));
        }
    }

    /**
     * Only shows a toast. The countdown was already started by onClick, whatever the result.
     */
    @Override
    public void onSendCodeResult(boolean result) {
        if (result) {
            ToastUtils.show(getResources().getString(R.string.get_identifycode_success));
        } else {
            ToastUtils.show(getResources().getString(R.string.get_identifycode_fail));
        }
    }

    @Override
    protected void initData() {
        String email = KeyValueStore.getInstance().getString("secret_email", "");
        this.mOldEmail.setText(email);
        this.mNewEmail.setText("");
        // The presenter gets the application context rather than the dialog's context.
        this.emailVerifier = new DialogPresenter(BaseApp.getInstance().getContext(), this);
    }

    @Override
    protected void initViews(View root) {
        // The send button starts disabled and selected off until a new address is typed.
        countDownButton.setClickable(false);
        countDownButton.setSelected(false);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void setupListeners() {
        // Watches mLinearLayout and keeps mBtn above the keyboard.
        attachKeyboardScroll(mLinearLayout, mBtn);
        // Each CountDownCommand is handed to onCountdownChanged.
        EventBus.getInstance().toObservable(CountDownCommand.class).compose(bindToLifecycle()).subscribe(this::onCountdownChanged);
        mNewEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The delete icon shows only while there is text.
                mDel.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                // Uses the untrimmed length, and enables the button only when no countdown blocks
                // sending.
                if (canSendCode && editable.toString().length() > 0) {
                    countDownButton.setClickable(true);
                    countDownButton.setSelected(true);
                } else {
                    countDownButton.setClickable(false);
                    countDownButton.setSelected(false);
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Both inputs are cleared when the dialog is cancelled.
        mNewEmail.setText("");
        identifyCode.setText("");
    }

    public void setListener(OnEmailChangeListener listener) {
        this.listener = listener;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_save_email_identify:
                // A false return means the presenter refused the address: a toast shows and no
                // countdown starts.
                if (!this.emailVerifier.sendVerifyCode(mNewEmail.getText().toString().trim())) {
                    ToastUtils.show(getString(R.string.new_email_error));
                    break;
                }
                // 60 * 1000 = 60000 ms in total, ticking every 1000 ms.
                new CountDownTimerUtils(60 * 1000, 1000).start();
                break;
            case R.id.btn_save_confirm:
                logEvent("ChangePasswordmailbox");
                // A false return shows the error at once. A true return leaves the feedback to
                // onVerifyResult.
                if (!this.emailVerifier.submitVerifyCode(mNewEmail.getText().toString().trim(), identifyCode.getText().toString())) {
                    ToastUtils.show(getResources().getString(R.string.identifycode_or_email_error));
                }
                break;
            case R.id.delete_dialog_email_account:
                // Emptying the text runs afterTextChanged with length 0, which hides mDel and
                // disables the send button.
                mNewEmail.setText("");
                break;
            case R.id.btn_save_cancel:
                logEvent("MailboxClose");
                // Only the new-email field is cleared here; the code field keeps its text.
                mNewEmail.setText("");
                inputMethodManager.hideSoftInputFromWindow(mNewEmail.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(identifyCode.getWindowToken(), 0);
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the container of the field that has focus. Focus moving on or off the code field
     * also re-evaluates the send button using the trimmed address.
     */
    public void onFocusChange(View view, boolean focus) {
        switch (view.getId()) {
            case R.id.et_dialog_email_account:
                mNewEmailLayout.setSelected(focus);
                break;
            case R.id.et_change_save_email_identify:
                mIdentifyCodeLayout.setSelected(focus);
                if (TextUtils.isEmpty(mNewEmail.getText().toString().trim()) || !canSendCode) {
                    countDownButton.setClickable(false);
                    countDownButton.setSelected(false);
                } else {
                    countDownButton.setClickable(true);
                    countDownButton.setSelected(true);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    public void onCountdownChanged(CountDownCommand event) throws Exception {
        // Events can arrive after unbind has nulled the views, so they are ignored then.
        if (countDownButton == null) {
            return;
        }
        // Per the field comment, a true isRunning means the countdown is over and sending is
        // allowed.
        this.canSendCode = event.isRunning();
        if (!canSendCode) {
            countDownButton.setClickable(false);
            countDownButton.setSelected(false);
            // Integer division, so a duration of 45999 shows "45".
            countDownButton.setText(getString(R.string.send_code_again_countdown, String.valueOf(event.getDuration() / 1000)));
        } else {
            // Re-enables the button without checking the new-email text.
            countDownButton.setText(R.string.send_code_again);
            countDownButton.setClickable(true);
            countDownButton.setSelected(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_setup_save_email;
    }

    // Scrolls the content up while the soft keyboard covers the button row.
    private void attachKeyboardScroll(View contentView, View targetLayout) {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                L.debug("-------统计测量------");
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // The keyboard height is the decor view's height minus the visible bottom: for
                // example, 2000 − 1200 = 800.
                int keyboardHeight = getActivity().getWindow().getDecorView().getHeight() - rect.bottom;
                // Gaps of 100 px or less count as no keyboard.
                if (keyboardHeight > 100) {
                    int[] location = new int[2];
                    targetLayout.getLocationInWindow(location);
                    // offest is the bottom edge of targetLayout in window coordinates.
                    int offest = location[1] + targetLayout.getHeight();
                    // Once the visible area reaches past the buttons, the listener removes itself,
                    // and no further scrolling or reset happens.
                    if (rect.bottom > offest) {
                        if (layoutObserver != null && layoutListener != null && layoutObserver.isAlive()) {
                            layoutObserver.removeOnGlobalLayoutListener(this);
                        }
                        layoutListener = null;
                    } else {
                        // Scrolls by the overlap plus 20 dp. For example, offest 1400 and bottom
                        // 1200 at density 2 give 200 + 40 = 240 px.
                        scrollOffset = offest - rect.bottom + dpToPx(20);
                        L.debug("软键盘", "onGlobalLayout:   = " + scrollOffset);
                        contentView.scrollTo(0, scrollOffset);
                    }
                } else {
                    // With the keyboard gone, the content returns to its top.
                    contentView.scrollTo(0, 0);
                }

            }
        };
        layoutObserver = contentView.getViewTreeObserver();
        layoutObserver.addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Multiplies by the screen density and rounds: 20 dp at density 2.75 gives 55 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float fpixel = metrics.density * dp;
        return Math.round(fpixel);
    }


    public interface OnEmailChangeListener {
        void onSuccess();

        void onBackPressed();

        void cancel();
    }
}
