/*
 * A button that disables itself for sixty seconds once startCountDown is called, showing the
 * seconds left on each tick. It then re-enables itself with its normal background. Both
 * backgrounds are read from the CountDownButton styleable when the view is built.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.cylerix.android.keepsafe.Styleable;
import com.cylerix.android.keepsecure.R;

public class CountDownButton extends AppCompatButton {
  private Drawable normalBackground;
  private Drawable disabledBackground;

  public CountDownButton(Context context) {
    this(context, null);
  }

  public CountDownButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    TypedArray array = context.obtainStyledAttributes(attrs, Styleable.CountDownButton);
    // Index 1 of the styleable gives the enabled background and index 0 the disabled one; either
    // is null if its attribute is not set.
    normalBackground = array.getDrawable(1);
    disabledBackground = array.getDrawable(0);
    array.recycle();
    setBackgroundDrawable(normalBackground);
  }

  public void startCountDown() {
    setEnabled(false);
    setBackgroundDrawable(disabledBackground);
    // The timer runs for 60000 ms and ticks every 1000 ms; integer division shows whole seconds,
    // so 59400 ms left displays 59. Each call starts a new timer.
    new CountDownTimer(60000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        setText(getContext().getString(R.string.send_code_again_countdown, millisUntilFinished / 1000));
      }

      @Override
      public void onFinish() {
        setText(R.string.send_code_again);
        setEnabled(true);
        setBackgroundDrawable(normalBackground);
      }
    }.start();
  }

}
