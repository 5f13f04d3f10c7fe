/*
 * Draws and drives a six-digit numeric keypad that sets a PIN or checks it to unlock. Touches are
 * mapped onto twelve key rectangles laid out in onSizeChanged; onPointPressed turns each press
 * into a digit, a delete or a camera callback, and onDraw shows the keys plus six progress dots.
 * The first full entry in setting mode is held in tempPasswords, and a matching second entry is
 * stored in KeyValueStore under "sp_gesture_lock". In unlock mode, a full entry is compared with
 * the stored model, wrong attempts are counted, and results go out through LockCallBack state
 * codes. The view stays blank and hit-tests nothing until onSizeChanged has built the geometry.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelrivik.android.base.utils.L;
import com.cylerix.android.keepsafe.Styleable;
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;
import com.cylerix.android.keepsafe.lock.ui.LockCallBack;
import com.cylerix.android.keepsecure.R;
import app.device.DisplayInfo;
import com.cylerix.android.keepsafe.lock.util.ApkUtil;
import app.device.DisplayInfo;
import app.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.List;

public class NumberUnLockView extends View {


    /**
     * Touch-down coordinates, compared in ACTION_MOVE against a 20 px threshold to decide whether
     * the finger moved.
     */
    private int downX;
    private int downY;
    /**
     * released, moved and pressCount together tell the delayed long-press runnable whether the
     * gesture that posted it is still a held, unmoved press.
     */
    private boolean released;
    private boolean moved;
    Drawable normalDrawable;

    Drawable inputDrawable;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Centres of the six progress dots drawn along the top; the first passwords.size() of them are
     * shown as filled.
     */
    List<Point> inputPoints = new ArrayList<>();
    /**
     * keyPoints and keyRects are filled in row-major order, so index 0-8 are digits 1-9, 9 is the
     * camera key, 10 is zero and 11 is delete.
     */
    List<Point> keyPoints = new ArrayList<>();
    List<Rect> keyRects = new ArrayList<>();
    /**
     * Index of the key currently held, or -1; onDraw uses the pressed drawable for it and the
     * long-press check looks for 11.
     */
    private int pressIndex = -1;
    private float rowOffset;
    private float columnOffset;
    /**
     * Defaults to 62 dp but is replaced by the intrinsic width of the first skin key drawable once
     * that loads.
     */
    private float keyWidth = DisplayInfo.dp2px(62.0F);
    private float keyHeight = keyWidth;
    int keyMargin;
    int pointOffset;
    float spacing;
    /**
     * True from a key press until ACTION_UP; while set, onDraw shows the newest digit's dot with
     * the normal drawable.
     */
    boolean lastKeyPressed = false;
    /**
     * True means the entry is being set and confirmed; false means it is checked against the
     * stored PIN.
     */
    boolean settingMode = true;
    List<Integer> passwords = new ArrayList<>();
    /**
     * Holds the first six-digit entry in setting mode until a second entry is compared with it.
     */
    List<Integer> tempPasswords = new ArrayList<>();
    CameraListener cameraListener;

    LockCallBack callBack;

    PassWordModel passWordModel;

    /**
     * Overwritten from KeyValueStore "max_unlock_err_count" in loadPassword; reaching it fires
     * onComplete and restarts the count.
     */
    int maxErrorCount = 3;
    int errorCount = 0;
    boolean useResourceDrawable = false;
    boolean enabled = true;

    /**
     * Milliseconds to wait before posting the save or unlock-success runnable, so the sixth dot
     * can be drawn first.
     */
    int resultDelay = 100;
    int lockDelay = 500;

    SparseArray<Drawable> keyDrawables = new SparseArray<>();
    SparseArray<Drawable> pressedKeyDrawables = new SparseArray<>();

    String lockTheme;
    String orientation;
    /**
     * Incremented on each down and decremented by each long-press run, so only the run from the
     * latest press can see zero.
     */
    private int pressCount;
    private long downTime;

    /**
     * Reads the theme, orientation and resource-drawable flag from the layout attributes, then
     * loads the stored PIN and all drawables.
     */
    public NumberUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getContext().getResources().getDisplayMetrics().density;
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.NumberUnLockView);
        array.getColor(0, getResources().getColor(R.color.white80));
        array.getColor(7, getResources().getColor(R.color.white));
        array.getColor(8, getResources().getColor(R.color.white50));
        array.getColor(1, -1);
        array.getColor(3, -1);
        lockTheme = array.getString(6);
        orientation = array.getString(10);
        useResourceDrawable = array.getBoolean(5, false);
        keyMargin = DisplayInfo.dip2px(getContext(), 20);
        // Missing attributes fall back to "setLock" and "portrait"; orientation is later compared
        // with "landscape", so it must not stay null.
        if (TextUtils.isEmpty(lockTheme)) {
            lockTheme = "setLock";
        }
        if (TextUtils.isEmpty(orientation)) {
            orientation = "portrait";
        }
        array.recycle();
        initDrawables();
    }

    /**
     * Posted on every ACTION_DOWN after the system long-press timeout. It acts only when no newer
     * press, release or move happened since then.
     */
    Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                pressCount--;
                if (pressCount > 0 || released || moved)
                    return;
                checkLongPressDelete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * A held delete key (index 11) wipes the whole entry; other keys do nothing on long press.
     */
    private void checkLongPressDelete() {
        L.debug("checkLongPressDelete  pressIndex  : " + pressIndex);
        if (pressIndex == 11 && passwords.size() != 0) {
            passwords.clear();
            invalidate();
            L.debug("checkLongPressDelete  passwords.clear()  : ");
        }
    }

    /**
     * 初始化背景图片
     */
    private void initDrawables() {
        // Loads the stored model and error limit before any input can arrive.
        loadPassword();
        paint.setStyle(Paint.Style.FILL);
        if (useResourceDrawable) {
            normalDrawable = getResources().getDrawable(R.drawable.password_normal);
            inputDrawable = getResources().getDrawable(R.drawable.password_input);

        } else {
            normalDrawable = ApkUtil.getSkinDrawable(getContext(), R.drawable.password_normal);
            inputDrawable = ApkUtil.getSkinDrawable(getContext(), R.drawable.password_input);
        }
        ApkUtil.setIntrinsicBounds(normalDrawable);
        ApkUtil.setIntrinsicBounds(inputDrawable);
        // Each of the twelve keys loads a normal and a pressed skin drawable by name; a failure is
        // logged and skips only that index, so either array can have gaps.
        for (int index = 0; index < 12; index++) {
            try {
                Drawable keyDrawable = ApkUtil.getSkinDrawableByName(getContext(), "keyboard_" + index);
                ApkUtil.setIntrinsicBounds(keyDrawable);
                keyDrawables.put(index, keyDrawable);
                Drawable pressedKeyDrawable = ApkUtil.getSkinDrawableByName(getContext(), "keyboard_press_" + index);
                ApkUtil.setIntrinsicBounds(pressedKeyDrawable);
                pressedKeyDrawables.put(index, pressedKeyDrawable);
            } catch (Exception e) {
                L.logWithTag("LockApplication", "NumberUnLockView  CURRENT_Theme : " + KeyValueStore.getInstance().getString("current_skin",
                        "default") + " i = " + index + "  init() err:" + e.getMessage());
            }
        }
        // Key size comes from key 0's drawable; its intrinsic width is used for the height as
        // well, so keys are laid out square.
        if (keyDrawables.size() > 0) {
            try {
                keyWidth = keyDrawables.get(0).getIntrinsicWidth();
                keyHeight = keyDrawables.get(0).getIntrinsicWidth();
            } catch (Exception err) {
                L.logWithTag("LockApplication",
                        "NumberUnLockView  CURRENT_Theme : " + KeyValueStore.getInstance().getString("current_skin",
                                "default") + "   keyborads.get(0).getWidth() err:" + err.getMessage());
            }
        }
    }


    private void clearPoints() {
        keyPoints.clear();
        keyRects.clear();
        inputPoints.clear();
    }

    /**
     * 清除输入但是保留错误记录
     */
    public void resetInput() {
        // Clears only the current entry and re-enables input; tempPasswords and errorCount are
        // left alone.
        passwords.clear();
        postInvalidate();
        enabled = true;
    }

    public void resetErrorCount() {
        this.errorCount = 0;
    }

    public LockCallBack getCallBack() {
        return callBack;
    }

    /**
     * Joins the held first entry into a digit string, for example [1,2,3,4,5,6] gives "123456"; it
     * is empty when nothing is held.
     */
    public String getTempPasswords() {
        StringBuffer buffer = new StringBuffer();
        if (tempPasswords != null && tempPasswords.size() > 0) {
            for (int i = 0; i < tempPasswords.size(); i++) {
                buffer.append(tempPasswords.get(i));
            }
        }
        return buffer.toString();
    }

    /**
     * Drops both the current entry and the held first entry and clears the key highlight, but
     * leaves the enabled flag as it is.
     */
    public void clearAll() {
        passwords.clear();
        tempPasswords.clear();
        pressIndex = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // First draws every dot as empty, then overdraws the filled ones; drawables are centred
        // using half their intrinsic width on both axes.
        if (normalDrawable != null) {
            float halfNormalWidth = normalDrawable.getIntrinsicWidth() / 2F;
            for (Point point : inputPoints) {
                canvas.save();
                canvas.translate(point.x - halfNormalWidth, point.y - halfNormalWidth);
                normalDrawable.draw(canvas);
                canvas.restore();
            }

            if (inputDrawable != null) {
                float halfInputWidth = inputDrawable.getIntrinsicWidth() / 2F;
                int passwordSize = passwords.size();
                if (passwordSize > 0) {
                    for (int i = 0; i < passwordSize; i++) {
                        //当密码个数大于密码点时不显示多余的按键
                        if (i < inputPoints.size()) {
                            Point point = inputPoints.get(i);
                            canvas.save();
                            // The last digit keeps the empty look while its key is still held and
                            // turns filled after ACTION_UP invalidates.
                            if (lastKeyPressed && i == passwordSize - 1) {
                                canvas.translate(point.x - halfNormalWidth, point.y - halfNormalWidth);
                                normalDrawable.draw(canvas);
                            } else {
                                canvas.translate(point.x - halfInputWidth, point.y - halfInputWidth);
                                inputDrawable.draw(canvas);
                            }
                            canvas.restore();
                        }
                    }
                }
            }
        }
        // Loops over keyDrawables.size() and indexes keyRects by the same i, so it relies on
        // onSizeChanged having built the twelve rects.
        for (int i = 0; i < keyDrawables.size(); i++) {
            Rect rect = keyRects.get(i);
            Drawable drawable;
            if (i == pressIndex) {
                drawable = pressedKeyDrawables.get(i);
            } else {
                drawable = keyDrawables.get(i);
            }

            if (drawable != null) {
                canvas.save();
                canvas.translate(rect.left, rect.top);
                // The camera key (index 9) is drawn only when a CameraListener has been set.
                if (i == 9) {
                    if (cameraListener != null) {
                        drawable.draw(canvas);
                    }
                }else {
                    drawable.draw(canvas);
                }
                canvas.restore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A third of the width left over after three keys, for example (1080 - 3*186) / 6 * 2 =
        // 174.
        spacing = (width - 3F * keyWidth) / 6F * 2F;
        // Y coordinate of the progress dots: 12 dp in landscape, 14 dp otherwise.
        pointOffset = orientation.equals("landscape") ? DisplayInfo.dip2px(getContext(), 12) : DisplayInfo.dip2px(getContext(), 14);
        // Height fits four key heights plus three quarters of spacing, rounded; with keyWidth 186
        // and spacing 174 that is (int)(744 + 130.5 + 0.5) = 875.
        int height = (int) (4F * keyWidth + spacing / 4F * 3F + 0.5);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize discards all input and geometry, because key rects and dot positions depend on
        // w and h.
        clearAll();
        clearPoints();
        // Each key sits at the centre of one third of the width, for example w=1080 gives x = 180,
        // 540, 900.
        int parce = w / 3;
        columnOffset = parce / 2;
        if (orientation.equals("landscape")) {
            columnOffset -= DisplayInfo.dip2px(getContext(), 1);
        }
        // Integer arithmetic; with h=875 and keyMargin 60, (815/4)/2 = 101, so row centres are 60
        // + 101 + row*181.8, giving 161, 342, 524, 706.
        rowOffset = (h - keyMargin) / 4 / 2;
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 3; column++) {
                Point point = new Point();
                point.set((int) (columnOffset + column * 2 * columnOffset), (int) (keyMargin + rowOffset + row * 1.8 * rowOffset));
                keyPoints.add(point);
                Rect rect = new Rect(
                        (int) (point.x - keyWidth / 2F),
                        (int) (point.y - keyHeight/ 2F),
                        (int) (point.x + keyWidth / 2F),
                        (int) (point.y + keyHeight / 2F));
                keyRects.add(rect);
            }
        }
        // Local spacing, unrelated to the measured field: the six dots step by parce/5 across the
        // middle third, for example x = 360, 432 … 720 when parce is 360.
        float spacing = parce / 10F;
        for (int i = 0; i < 6; i++) {
            Point point = new Point();
            point.set((int) (i * 2 * spacing + parce), pointOffset);
            inputPoints.add(point);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = x;
                downY = y;
                released = false;
                pressCount++;
                moved = false;
                // A press after a complete six-digit entry starts a fresh entry instead of adding
                // a seventh digit.
                if (passwords.size() == 6) {
                    passwords.clear();
                }
                onPointPressed(x, y);
                // Schedules the long-press check for this press; it is not cancelled on release,
                // and the flags set here and in MOVE/UP decide whether it does anything.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;

            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    if ((Math.abs(downX - x) > 20) || (Math.abs(downY - y) > 20)) {
                        moved = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Release removes the key highlight and the held look of the last dot.
                pressIndex = -1;
                lastKeyPressed = false;
                released = true;
                invalidate();
                break;
        }
        // Always consumes the event so that MOVE and UP for the same gesture keep arriving.
        return true;
    }

    public void setCallBack(LockCallBack callBack) {
        this.callBack = callBack;
    }


    @Override
    public void setClickable(boolean clickable) {
        // Only toggles the input gate checked in onPointPressed; the View implementation is not
        // called.
        enabled = clickable;

    }

    public void setInputPointColor(int inputPointColor) {
        invalidate();
    }

    public void setOnCarmeraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
        invalidate();
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    /**
     * 按下数字，进行判断
     *
     * @param x
     * @param y
     */
    private void onPointPressed(int x, int y) {
        // While disabled, presses do not change the entry; ACTION_DOWN has still cleared a full
        // entry and scheduled the long-press check.
        if (!enabled) {
            return;
        }
        try {
            // Every rect containing the point is handled; a touch outside all keys changes nothing
            // but still reaches the six-digit check below.
            for (Rect rect : this.keyRects) {
                if (rect.contains(x, y)) {
                    lastKeyPressed = true;
                    pressIndex = (keyRects.indexOf(rect));
                    switch (pressIndex) {
                        case 10:
                            passwords.add(0);
                            break;
                        case 9:
                            if (cameraListener != null) {
                                cameraListener.onCameraClick(this);
                            }
                            break;
                        case 11:
                            if (passwords.size() == 0) {
                                break;
                            }
                            // downTime is set in the same ACTION_DOWN just before this call, so
                            // the elapsed time is close to zero and a tap on delete removes only
                            // the last digit.
                            if (System.currentTimeMillis() - downTime < 1000 || moved) {
                                passwords.remove(passwords.size() - 1);
                            } else {
                                passwords.clear();
                            }
                            break;
                        default:
                            passwords.add(pressIndex + 1);
                            break;
                    }
                }
            }
            invalidate();
            // Size 6 is reached only by the press just made, because ACTION_DOWN clears a full
            // entry before calling here.
            if (passwords.size() == 6) {
                if (settingMode) {
                    // The first complete entry is held and reported as state 1; the next complete
                    // entry is compared with it.
                    if (tempPasswords.size() == 0) {
                        tempPasswords.addAll(passwords);
                        if (callBack != null)
                            callBack.onStateChanged(1);
                    } else {
                        // A matching confirmation is saved to the model and to KeyValueStore
                        // before the delayed save runnable is posted; a mismatch reports state 3
                        // and keeps the held first entry.
                        if (tempPasswords.equals(passwords)) {
                            passWordModel.setNumberPassWord(passwords);
                            KeyValueStore.getInstance().putObject("sp_gesture_lock", passWordModel);
                            postDelayed(new SavePasswordRunnable(this), resultDelay);
                        } else {
                            if (callBack != null)
                                callBack.onStateChanged(3);
                        }
                    }
                } else {
                    // A correct PIN disables input so no further presses count before
                    // UnlockSuccessRunnable runs.
                    if (passWordModel.getNumberPassWord().equals(passwords)) {
                        enabled = false;
                        postDelayed(new UnlockSuccessRunnable(this), resultDelay);
                    } else {
                        // For example, with a limit of 3, the third wrong entry calls onComplete
                        // and resets the count to 0. Every wrong entry, including that one, then
                        // reports state -1.
                        ++errorCount;
                        if (errorCount == maxErrorCount) {
                            if (callBack != null)
                                callBack.onComplete();
                            errorCount = 0;
                        }
                        if (callBack != null)
                            callBack.onStateChanged(-1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In error mode, only a complete six-digit entry is cleared, so an entry in progress survives;
     * otherwise the entry is always cleared.
     */
    public void clearInput(boolean errorMode) {
        if (errorMode) {
            if (passwords.size() == 6) {
                passwords.clear();
            }
        } else {
            passwords.clear();
        }
        invalidate();
    }

    /**
     * Falls back to an empty PassWordModel when nothing is stored, so comparisons in
     * onPointPressed have a model to use.
     */
    public void loadPassword() {
        passWordModel = KeyValueStore.getInstance().getObject("sp_gesture_lock", PassWordModel.class);
        maxErrorCount = KeyValueStore.getInstance().getInt("max_unlock_err_count", 3);
        if (passWordModel == null) {
            passWordModel = new PassWordModel();
        }
    }

    public void onForgetPasswordClick() {
        if (callBack != null) {
            callBack.onStateChanged(2);
        }
    }

    public void onCancelClick() {
        if (callBack != null) {
            callBack.onStateChanged(0);
        }
    }

    public void clearTempPasswords() {
        this.tempPasswords.clear();
    }

    public void setSettingMode(boolean settingMode) {
        this.settingMode = settingMode;
    }

    /**
     * Blocks presses at once and posts EnableInputRunnable after lockDelay (500 ms).
     */
    public void disableInput() {
        enabled = false;
        postDelayed(new EnableInputRunnable(this), lockDelay);
    }

    public interface CameraListener {
        void onCameraClick(View view);
    }
}
