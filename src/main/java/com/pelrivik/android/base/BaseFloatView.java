package com.pelrivik.android.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view shown in its own overlay window. The layout from getLayoutResourceId() is inflated when the
 * view is built (0 means none); initView() and initData() run once, on the first show(). Subclasses
 * adjust windowParams (also reachable as windowLayoutParams) before showing. The back key goes to
 * handleBackPress(), which by default asks to close through onCloseRequested().
 */
public abstract class BaseFloatView extends FrameLayout
{
    protected final WindowManager windowManager;
    public final WindowManager.LayoutParams windowParams;
    /** The same object as windowParams. */
    public final WindowManager.LayoutParams windowLayoutParams;
    private boolean mShowing;
    private boolean mInitialized;

    public BaseFloatView(Context context)
    {
        super(context != null ? context : BaseApp.getInstance().getContext());
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE, 0, PixelFormat.TRANSLUCENT);
        windowLayoutParams = windowParams;
        int layoutId = getLayoutResourceId();
        if (layoutId != 0)
        {
            View.inflate(getContext(), layoutId, this);
        }
        setFocusableInTouchMode(true);
    }

    public abstract int getLayoutResourceId();

    public void initView()
    {
    }

    public void initData()
    {
    }

    public boolean isShowing()
    {
        return mShowing;
    }

    /** Adds the view to its window; does nothing while it is showing. */
    public void show()
    {
        if (!mInitialized)
        {
            mInitialized = true;
            initView();
            initData();
        }
        if (mShowing)
        {
            return;
        }
        try
        {
            windowManager.addView(this, windowParams);
            mShowing = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void dismiss()
    {
        close();
    }

    /** Removes the window and then calls onDestroy(). */
    public void close()
    {
        if (mShowing)
        {
            mShowing = false;
            try
            {
                windowManager.removeViewImmediate(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            onDestroy();
        }
    }

    public void onDestroy()
    {
    }

    public void handleBackPress()
    {
        onBackPressed();
    }

    public void onBackPressed()
    {
        onCloseRequested();
    }

    public void onCloseRequested()
    {
        dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                handleBackPress();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /** Before a dismiss animation: touches pass through to the screen underneath. */
    public void prepareDismiss()
    {
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        if (mShowing)
        {
            try
            {
                windowManager.updateViewLayout(this, windowParams);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
