/*
 * Text input with an animated hint. The inflated layout's inner MotionLayout runs to its end state
 * when the edit text gains focus and back to its start when it loses focus. A text watcher blanks
 * the first hint view while the field has content and restores the stored hint when it is emptied;
 * the second hint view keeps the hint throughout. setHint supplies the text that the watcher
 * restores.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.cylerix.common.R;

public class CommonL3_6 extends MotionLayout {
    /**
     * The nested MotionLayout from the layout, not this view itself; the focus transitions run on
     * it.
     */
    private MotionLayout motionLayout;
    private EditText editText;
    private TextView hintView;
    private TextView secondHintView;
    private String hint;

    public CommonL3_6(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommonL3_6(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public CommonL3_6(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_common_l3_6, this);
        motionLayout = findViewById(R.id.viewMotion);
        editText = findViewById(R.id.et_view);
        hintView = findViewById(R.id.tv_hint);
        secondHintView = findViewById(R.id.tv_hint2);

        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    motionLayout.transitionToEnd();
                } else {
                    motionLayout.transitionToStart();
                }
            }
        });
        this.editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().length() > 0) {
                    // Reads the field's current text rather than the callback argument; any
                    // non-empty content blanks the first hint so it does not sit over typed text.
                    hintView.setText("");
                } else {
                    // hint stays null until setHint runs, and in that case the view shows empty
                    // text.
                    hintView.setText(hint);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Nullable
    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setHint(int res) {
        setHint(getResources().getString(res));
    }

    public void setHint(String hint) {
        // Stored for the watcher and written to both views. If the field already has text, the
        // first view shows the hint until the next edit.
        this.hint = hint;
        this.hintView.setText(hint);
        this.secondHintView.setText(hint);
    }

    public void setText(String text) {
        // This fires the text watcher, so the first hint view updates to match the new content.
        this.editText.setText(text);
    }

    public void setText(int res) {
        this.editText.setText(res);
    }
}
