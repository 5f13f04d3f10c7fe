package com.cylerix.android.keepsafe;

/**
 * The attribute sets the lock widgets read with obtainStyledAttributes; indexes follow
 * res/values/lock.xml.
 */
public final class Styleable {
    public static final int[] CountDownButton = R.styleable.CountDownButton;
    public static final int[] GestureUnLockView = R.styleable.GestureUnLockView;
    public static final int[] NumberUnLockView = R.styleable.NumberUnLockView;

    private Styleable() {
    }
}
