/*
 * Shows a square 3x3 gesture lock, records the cells a finger crosses and either enrolls a new
 * pattern or checks a drawn one against the stored pattern. Touch events feed selectCell, which
 * adds each hit cell plus any skipped collinear cell, rebuilds the path and redraws. On release,
 * handleSetup (setupMode) or handleVerify decides the result and reports integer states through
 * LockCallBack. The current stroke lives in selectedRects/selectedIndexes, the first enrollment
 * stroke in firstPattern, and showError/touchReleased pick colors and icons. Cell geometry is
 * built only in onSizeChanged, so touches before layout select nothing.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cylerix.android.keepsafe.Styleable;
import com.cylerix.android.keepsafe.lock.util.ApkUtil;
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;
import com.cylerix.android.keepsafe.lock.ui.LockCallBack;
import com.cylerix.android.keepsecure.R;
import app.device.DisplayInfo;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import com.pelrivik.android.skin.SkinManager;

public class GestureUnLockView extends View {
    private int lineColor;
    private int errLineColor;
    private float cellHalfWidth;
    private float cellHalfHeight;
    /**
     * Filled by loadPassword, or a fresh empty model when nothing is stored; handleSetup writes
     * the confirmed index list into it and persists it under "sp_gesture_lock".
     */
    PassWordModel passWordModel;
    float touchDownX;
    float touchDownY;
    /**
     * 是否为设置手势模式
     */
    boolean setupMode;
    /**
     * 当前是否为设置模式
     */
    boolean settingMode;
    /**
     * 最大错误次数
     */
    int maxErrCount;

    /**
     * Receives states: 9 on touch down, 1 first setup stroke accepted, 2 pattern confirmed and
     * saved, 3 mismatch, 4 too short, 0 verify match, -1 verify fail, 11/10 from retry/cancel
     * after an error. Only ACTION_DOWN and handleVerify check it for null.
     */
    LockCallBack callBack;


    public LockCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(LockCallBack callBack) {
        this.callBack = callBack;
    }
    /**
     * Persists under the same key initDrawables reads, so later instances start with this value;
     * it triggers no redraw by itself.
     */
    public void setHidePath(boolean hidePath) {
        this.hidePath = hidePath;
        KeyValueStore.getInstance().putBoolean("is_hide_gesture_path", this.hidePath);
    }

    /**
     * 是否切设置管理模式
     */
    public void setSettingMode(boolean settingMode) {
        // Drawables and colors were already chosen in the constructor by initDrawables, which
        // nothing here calls again, so changing this flag later does not swap them.
        this.settingMode = settingMode;
    }

    //绘笔，为了反锯齿
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //当前手指触摸点的位置
    float touchX;
    float touchY;

    //手指抬起away标志位
    boolean touchReleased;

    private int touchPadding;//触摸外边界
    private float lineWidth;//线条宽度默认
    /**
     * Side of each cell's square hit and draw area in pixels; initDrawables replaces the 48dp
     * default with a drawable's intrinsic width in both of its branches.
     */
    private float cellSize;//解锁小块的边长
    List<Point> cellCenters;//每个解锁小块的中心点坐标
    List<Rect> touchRects;//触摸有效区域
    List<Rect> cellRects;//解锁小块区域
    List<Rect> selectedRects;//被选择的点的区域
    List<Integer> selectedIndexes;//选中小块下标集合。
    /**
     * Only ever filled when a stroke has at least 4 cells, so it is either empty or holds 4 to 9
     * rects.
     */
    List<Rect> firstPattern;//第一次的密码，用来判断是否一致

    private Drawable normalDrawable;//未选中图标
    private Drawable pressDrawable;//按下图标，也是选中图标
    private Drawable errDrawable;//显示密码错误图标
    /**
     * Nine numbered skin icons indexed like cellRects; stays null in settingMode or when any of
     * the nine is missing, and then normalDrawable is drawn instead.
     */
    private Drawable[] normalDrawables;
    boolean showError;//是否显示错误过得密码

    Path path;
    boolean hidePath;

    private static final String NORMAL_DRAWABLE = "gesture_normal";
    public GestureUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults come first so the attributes and initDrawables below can override them.
        setting();

        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.GestureUnLockView);
        ta.getColor(5, Color.WHITE);
        //线条默认颜色
        lineColor = ta.getColor(3, Color.WHITE);
        //线条错误的颜色
        errLineColor = ta.getColor(4, Color.RED);
        //是否为设置模式，默认否
        this.settingMode = ta.getBoolean(2, false);
        ta.recycle();

        // Must follow the attribute read, because settingMode taken from the attributes selects
        // where drawables and colors come from.
        initDrawables();
    }

    private void setting() {
        touchPadding = DisplayInfo.dpToPxInt(6);//外边框为6dp
        lineWidth = DisplayInfo.dpToPx(5);//线条默认宽度为5dp
        cellSize = DisplayInfo.dpToPx(48);//小块边长默认48dp
        // 初始化集合
        path = new Path();
        cellCenters = new ArrayList<>();
        touchRects = new ArrayList<>();
        cellRects = new ArrayList<>();
        selectedRects = new ArrayList<>();
        selectedIndexes = new ArrayList<>();
        firstPattern = new ArrayList<>();

        this.setupMode = true;
        this.settingMode = false;
        showError = false;
        maxErrCount = 3;
        errCount = 0;
    }

    private void drawLines(Canvas canvas) {
        // Fewer than 4 cells after release counts as too short and turns red, e.g. 3 cells lifted
        // gives errLineColor; while still dragging, a short stroke stays lineColor.
        if (selectedRects.size() < 4) {//选择少于4个点就抬起
            if (touchReleased || showError) {
                paint.setColor(errLineColor);
            } else {
                paint.setColor(lineColor);
            }
        } else if (showError) {//显示密码为错误密码的时候
            paint.setColor(errLineColor);
        } else {
            paint.setColor(lineColor);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        if (selectedRects.size() > 0) {
            // Extends the path to the finger so a rubber-band segment follows the touch until
            // release.
            if (!touchReleased) {
                path.lineTo(touchX, touchY);
            }
            if (!hidePath) {
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * 清除选择，解锁失败回滚。
     */
    private void clearSelection() {
        selectedRects.clear();
        selectedIndexes.clear();
    }

    private void initDrawables() {
        if (settingMode) {
            normalDrawable = getResources().getDrawable(R.drawable.gesture_normal);
            ApkUtil.setIntrinsicBounds(normalDrawable);
            pressDrawable = getResources().getDrawable(R.drawable.gesture_press);
            errDrawable = getResources().getDrawable(R.drawable.gesture_err);
            cellSize = normalDrawable.getIntrinsicWidth();
        } else {
            // Skin mode: the skin's line colors below override whatever the layout attributes set.
            cellSize = loadNormalDrawables();
            pressDrawable = ApkUtil.getSkinDrawable(getContext(), R.drawable.gesture_press);
            errDrawable = ApkUtil.getSkinDrawable(getContext(), R.drawable.gesture_err);
            //解锁模式下，设置自定义颜色
            lineColor = SkinManager.getInstance().getColor(R.color.gesture_unlock_line);
            errLineColor = SkinManager.getInstance().getColor(R.color.gesture_unlock_err_line);
        }
        ApkUtil.setIntrinsicBounds(pressDrawable);
        ApkUtil.setIntrinsicBounds(errDrawable);

        // Also reloads maxErrCount, so a stored limit replaces the default of 3 from setting().
        loadPassword();

        hidePath = KeyValueStore.getInstance().getBoolean("is_hide_gesture_path", false);
    }

    private void clearSavedIfInvalid() {
        // Runs on touch down in setup mode, before showError is reset, so it only clears after an
        // error is shown.
        if (firstPattern.size() < 4) {
            if (showError) {
                firstPattern.clear();
            }
        }
    }

    /**
     * Tries gesture_normal_1 to gesture_normal_9; the first missing one throws and falls back to
     * the single gesture_normal icon. Returns the icon width that becomes cellSize.
     */
    private int loadNormalDrawables() {
        int count = 9;
        Drawable[] drawables = new Drawable[count];
        try {
            for (int i = 0; i < drawables.length; i++) {
                String resName = NORMAL_DRAWABLE + "_" + (i + 1);
                Drawable drawable = ApkUtil.getSkinDrawableByName(getContext(), resName);
                if (drawable == null) {
                    throw new InvalidParameterException();
                }
                ApkUtil.setIntrinsicBounds(drawable);
                drawables[i] = drawable;
            }
            // Assigned only after all nine load, so a partial set never reaches onDraw.
            normalDrawables = drawables;
            return normalDrawables[0].getIntrinsicWidth();
        } catch (Exception e) {
            // 缺少编号图标时使用默认图标
        }
        normalDrawable = ApkUtil.getSkinDrawable(getContext(), R.drawable.gesture_normal);
        ApkUtil.setIntrinsicBounds(normalDrawable);
        return normalDrawable.getIntrinsicWidth();
    }

    /**
     * 清除Cell集合信息
     */
    private void clearCells() {
        cellCenters.clear();
        cellRects.clear();
    }

    private void handleSetup() {
        if (selectedRects.size() == 0) {
            return;
        }
        // First stroke of 4+ cells is kept as the reference; the next stroke must match it in the
        // same order to be saved.
        if ((firstPattern.size() == 0) && (selectedRects.size() >= 4)) {
            firstPattern.addAll(selectedRects);
            callBack.onStateChanged(1);
        } else if (firstPattern.equals(selectedRects)) {
            List<Integer> indexList = new ArrayList<>();
            // Turns each selected rect into its grid index by finding the cell rect containing it,
            // giving e.g. [0, 4, 8] for a diagonal.
            for (Rect selectedRect : selectedRects) {
                for (Rect rect : cellRects) {
                    if (rect.contains(selectedRect)) {
                        indexList.add(cellRects.indexOf(rect));
                    }
                }
            }
            passWordModel.setGesturePassWord(indexList);
            KeyValueStore.getInstance().putObject("sp_gesture_lock", passWordModel);
            callBack.onStateChanged(2);
        } else if ((firstPattern.size() == 0) && (selectedRects.size() < 4)) {//小于4个点
            showError = true;
            callBack.onStateChanged(4);
            //1秒后封面恢复
            postDelayed(new ResetShortPatternTask(this), 1000);
        } else {//两次不一致
            showError = true;
            callBack.onStateChanged(3);
            //1秒后封面恢复
            postDelayed(new ResetMismatchTask(this), 1000);
        }
    }

    /**
     * 发送回调
     */
    private void handleVerify() {
        if (selectedRects.size() == 0) {
            return;
        }
        List<Integer> indexList = new ArrayList<>();
        for (Rect selectedRect : selectedRects) {
            for (Rect rect : cellRects) {
                if (rect.contains(selectedRect)) {
                    indexList.add(cellRects.indexOf(rect));
                }
            }
        }
        // Returns before counting, so without a callback failures never advance errCount.
        if (callBack == null)
            return;
        // Order matters: the stored list must match cell indexes in drawing order.
        if (indexList.equals(passWordModel.getGesturePassWord())) {
            callBack.onStateChanged(0);
        }  else {
            // The limit fires every maxErrCount failures. With 3, failures 3, 6, 9 each call
            // onComplete, because the count restarts at 0.
            errCount++;
            // errCount is incremented before this check, so a stored limit of 0 or less never
            // triggers onComplete.
            if (errCount == maxErrCount) {
                callBack.onComplete();
                errCount = 0;
            }
            showError = true;
            callBack.onStateChanged(-1);
            //1秒后封面恢复
            postDelayed(new ResetVerifyErrorTask(this), 1000);
        }
    }

    private void buildPathDuringTouch() {
        path.reset();

        for (int i = 0; i < selectedRects.size(); i++) {
            // Rects are cellSize squares, so left plus half the side is the cell center.
            float x = selectedRects.get(i).left + cellSize / 2;
            float y = selectedRects.get(i).top + cellSize / 2;

            // moveTo then lineTo the same point gives a zero-length first segment; later cells
            // extend the line.
            if (i == 0) {
                path.moveTo(x, y);
            }

            path.lineTo(x, y);
        }
    }

    public void loadPassword() {
        // Default limit is 3 failures when no "max_unlock_err_count" is stored.
        passWordModel = KeyValueStore.getInstance().getObject("sp_gesture_lock", PassWordModel.class);
        maxErrCount = KeyValueStore.getInstance().getInt("max_unlock_err_count", 3);
        if (passWordModel == null) {
            passWordModel = new PassWordModel();
        }
    }
    public void retryAfterError() {
        // Acts only once the finger is up and an error is showing; otherwise the call is ignored.
        if (touchReleased && showError) {
            resetSelection();
            callBack.onStateChanged(11);
        }
    }
    public void cancelAfterError() {
        if (touchReleased && showError) {
            resetSelection();
            callBack.onStateChanged(10);
        }
    }
    public void clearPendingSelection() {
        if (touchReleased) {
            clearSelection();
            showError = false;
            // postInvalidate rather than invalidate, so this can be called from a thread other
            // than the UI thread.
            postInvalidate();
        }
    }

    /**
     * 清空错误次数
     */
    public void resetErrorCount() {
        errCount = 0;
    }

    public void resetAll() {
        clearSelection();
        // Unlike resetSelection, also drops the first enrollment stroke, so setup starts over.
        firstPattern.clear();
        showError = false;
        invalidate();
    }

    public void resetSelection() {
        clearSelection();
        showError = false;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the path hidden, every cell draws its normal icon and selection gives no visual
        // feedback.
        if (hidePath) {
            for (Rect cellRect : cellRects) {
                canvas.save();
                canvas.translate(cellRect.left, cellRect.top);
                Drawable d = normalDrawable != null ? normalDrawable : normalDrawables[cellRects.indexOf(cellRect)];
                d.draw(canvas);
                canvas.restore();
            }
        } else {
            int i = 0;
            for (Rect cellRect : cellRects) {
                // Selected cells are skipped here and drawn afterwards with the press or error
                // icon on top of the line.
                if (!selectedIndexes.contains(i)) {
                    canvas.save();
                    canvas.translate(cellRect.left, cellRect.top);
                    //正常状态下图片
                    if (normalDrawables != null && i < normalDrawables.length) {
                        Drawable d = normalDrawables[i];
                        d.draw(canvas);
                    } else {
                        if (normalDrawable != null) {
                            normalDrawable.draw(canvas);
                        }
                    }

                    canvas.restore();
                }
                i++;
            }
        }

        //绘制连接线
        drawLines(canvas);

        if (!hidePath) {//绘制选中的点
            Drawable drawable = showError ? errDrawable : pressDrawable;
            for (Rect selectRect : selectedRects) {
                canvas.save();
                canvas.translate(selectRect.left, selectRect.top);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int size;
        // Forces a square using the smaller measured side, e.g. 1080x1600 becomes 1080x1080.
        size = width < height ? width : height;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The old rects are about to be replaced, so any selection referring to them is dropped
        // first.
        resetSelection();

        clearCells();
        //九宫格Cell边长和间隙边长
        cellHalfWidth = w / 3 / 2;
        cellHalfHeight = h / 3 / 2;
        //COL解锁小块的横坐标，row解锁小块的纵坐标
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                Point point = new Point();
                // Row-major order: index = r*3 + c, so 0 is top-left, 4 the center and 8
                // bottom-right; stored passwords use these indexes.
                point.set((int) (cellHalfWidth + 2 * cellHalfWidth * c), (int) (cellHalfHeight + 2 * cellHalfHeight * r));

                cellCenters.add(point);

                Rect rect = new Rect((int) (point.x - cellSize / 2), (int) (point.y - cellSize / 2), (int) (point.x + cellSize / 2), (int) (point.y + cellSize / 2));
                cellRects.add(rect);

                Rect touchRect = new Rect(point.x - touchPadding, point.y - touchPadding, point.x + touchPadding, point.y + touchPadding);
                touchRects.add(touchRect);
            }
        }

        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (callBack != null) {
                    // Notifies the host that a new stroke started before the previous selection is
                    // cleared.
                    callBack.onStateChanged(9);
                }
                touchReleased = false;
                if (setupMode) {
                    clearSavedIfInvalid();
                }
                showError = false;
                clearSelection();
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchX = touchDownX;
                touchY = touchDownY;
                selectCell((int) touchX, (int) touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                selectCell((int) touchX, (int) touchY);
                break;
            case MotionEvent.ACTION_UP:
                touchReleased = true;
                // Picks up a cell under the lift point that the last move event did not reach.
                selectCell((int) event.getX(), (int) event.getY());
                if (setupMode) {
                    handleSetup();
                } else {
                    handleVerify();
                }
                // A successful stroke of 4+ cells vanishes immediately; failed or short strokes
                // stay until the delayed reset task or a reset call.
                if ((selectedRects.size() > 3) && touchReleased && !showError) {
                    clearSelection();
                }
                invalidate();
                break;
            default:
                break;
        }
        // Always consumes the event so DOWN is followed by MOVE and UP events for the same
        // gesture.
        return true;
    }
    /**
     * 根据坐标计算是否在去点的矩形区域内，并修改选中状态为true，加入到选中的集合中
     *
     * @param x
     * @param y
     */
    private void selectCell(int x, int y) {
        path.reset();
        int i = 0;
        for (Rect cellRect : cellRects) {
            // A cell already in the stroke can't be chosen again, so each index appears at most
            // once.
            if (cellRect.contains(x, y) && !selectedRects.contains(cellRect)) {
                //验证之间是否有其他值
                fillCellsBetween(cellRect);
                addSelected(cellRect, i);
            }
            i++;
        }

        buildPathDuringTouch();
        invalidate();
    }

    private void addSelected(Rect cellRect, int index) {
        selectedRects.add(cellRect);
        selectedIndexes.add(index);
    }

    /**
     * 把上一个选中点与当前点之间同一直线上的点加入选中集合
     *
     * @param currentRect
     */
    private void fillCellsBetween(Rect currentRect) {
        if (selectedRects.size() > 0) {
            Rect rect = selectedRects.get(selectedRects.size() - 1);
            int start = cellRects.indexOf(rect);
            int end = cellRects.indexOf(currentRect);
            Point point0 = cellCenters.get(start);
            Point point2 = cellCenters.get(end);
            // Scans grid indexes strictly between the last and current cell; e.g. 0 to 2 tests
            // only index 1.
            if (end > start) {
                for (int i = start + 1; i < end; i++) {
                    addCollinearCell(point0, point2, i);
                }
            } else {
                // Backward scan starts at the last cell itself; it passes the collinear test but
                // is already selected, so it is skipped.
                for (int i = start; i > end; i--) {
                    addCollinearCell(point0, point2, i);
                }
            }
        }
    }

    private void addCollinearCell(Point point0, Point point2, int i) {
        Point point1 = cellCenters.get(i);
        // Cross-product test; for 0 (150,150) to 8 (750,750), index 4 (450,450) gives 300*-600 on
        // both sides and is added, while index 1 (450,150) gives -180000 vs 0 and is not.
        boolean collinear = ((point1.x - point0.x) * (point0.y - point2.y)) == ((point1.y - point0.y) * (point0.x - point2.x));
        if (collinear) {
            L.log("三点在一条直线上");
            if (!selectedRects.contains(cellRects.get(i))) {
                addSelected(cellRects.get(i), i);
            }
        } else {
            L.log("三点不在一条直线上");
        }
    }

    public void setSetupMode(boolean setupMode) {
        this.setupMode = setupMode;
    }

    /**
     * Drops the first enrollment stroke so the next stroke of 4+ cells becomes the new reference.
     */
    public void clearSavedPattern() {
        firstPattern.clear();
    }

    /**
     * 当前错误次数
     */
    int errCount;
}
