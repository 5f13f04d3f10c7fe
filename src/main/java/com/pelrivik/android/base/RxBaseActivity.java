package com.pelrivik.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelrivik.android.base.coustom.view.PTitleBarView;
import com.pelrivik.android.base.coustom.view.TitleBarListener;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.List;

/**
 * Base of the screens (lifecycle for Rx binding from RxAppCompatActivity). Lays out a title bar (titleBar, alone
 * in titleLayout) above the subclass layout from getLayoutId(), binds ButterKnife views and then runs the
 * subclass hooks in a fixed order (see onCreate): the hooks given the saved state set the page up, the
 * argument-less view and data hooks (initData, loadData) then fill it, and the listener hooks come after,
 * on what those made. Every hook is empty here; subclasses override the ones they use. Hosts RxBaseFragments (BackHandledInterface): the fragment on screen may consume the back press.
 */
public abstract class RxBaseActivity extends RxAppCompatActivity implements TitleBarListener, BackHandledInterface
{
    /** The RxBaseFragment on screen; it gets the back press first. */
    private RxBaseFragment mSelectedFragment;
    /** The whole page: titleLayout and the subclass layout below it. */
    private LinearLayout contentLayout;
    /** Holds the title bar alone; hide it for full-screen pages. */
    public LinearLayout titleLayout;
    public PTitleBarView titleBar;
    /** The same view as titleBar. */
    public PTitleBarView titleBarView;
    private Unbinder mUnbinder;

    /** Layout of the page; 0 means the subclass sets its content itself. */
    protected int getLayoutId()
    {
        return getLayoutResId();
    }

    protected int getLayoutResId()
    {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        onPreInit();
        onBeforeInit();
        initBeforeView();
        parseIntentExtras();
        int layoutId = getLayoutId();
        if (layoutId != 0)
        {
            contentLayout = new LinearLayout(this);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            titleLayout = new LinearLayout(this);
            titleLayout.setOrientation(LinearLayout.VERTICAL);
            titleBar = new PTitleBarView(this);
            titleBarView = pageHelper = titleBar;
            titleBar.setTitleBar(this);
            titleLayout.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contentLayout.addView(titleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            getLayoutInflater().inflate(layoutId, contentLayout, true);
            View content = contentLayout.getChildAt(1);
            if (content != null)
            {
                content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                // A page whose layout holds its own title bar (browser home and settings, lock guide) shows that one alone.
                if (content.findViewById(R.id.PageHelper) instanceof PTitleBarView || content.findViewById(R.id.titleView) instanceof PTitleBarView)
                {
                    titleLayout.setVisibility(View.GONE);
                }
            }
            setContentView(contentLayout);
            mUnbinder = ButterKnife.bind(this);
        }
        initPresenter();
        initView(savedInstanceState);
        initViews(savedInstanceState);
        initPage(savedInstanceState);
        onInit(savedInstanceState);
        initData(savedInstanceState);
        handleIntent();
        initView();
        initViews();
        setupViews();
        bindViews();
        initLoadingView();
        initSettings();
        initData();
        loadData();
        initOther();
        initOthers();
        onSetupExtra();
        initListener();
        initListeners();
        setListeners();
        setupListeners();
        registerListeners();
        bindListeners();
        bindClickListeners();
        initEvent();
        bindEvents();
        registerEvents();
        subscribeEvents();
        subscribeBatteryState();
        initObservers();
        initRouter();
        initCameraManager();
        initTorch();
        setCreate();
        getData();
        bindReportData();
        afterInit();
        onAfterInit();
        onPostInit();
        initAfter();
    }

    //region hooks, in the order onCreate runs them
    protected void onPreInit() {}
    protected void onBeforeInit() {}
    protected void initBeforeView() {}
    protected void parseIntentExtras() {}
    protected void initPresenter() {}
    protected void initView(@Nullable Bundle savedInstanceState) {}
    protected void initViews(@Nullable Bundle savedInstanceState) {}
    protected void initPage(@Nullable Bundle savedInstanceState) {}
    protected void onInit(@Nullable Bundle savedInstanceState) {}
    protected void initData(@Nullable Bundle savedInstanceState) {}
    protected void handleIntent() {}
    protected void initView() {}
    protected void initViews() {}
    protected void setupViews() {}
    protected void bindViews() {}
    protected void initLoadingView() {}
    protected void initSettings() {}
    protected void initData() {}
    protected void loadData() {}
    protected void initOther() {}
    protected void initOthers() {}
    protected void onSetupExtra() {}
    protected void initListener() {}
    protected void initListeners() {}
    protected void setListeners() {}
    protected void setupListeners() {}
    protected void registerListeners() {}
    protected void bindListeners() {}
    protected void bindClickListeners() {}
    protected void initEvent() {}
    protected void bindEvents() {}
    protected void registerEvents() {}
    protected void subscribeEvents() {}
    protected void subscribeBatteryState() {}
    protected void initObservers() {}
    protected void initRouter() {}
    protected void initCameraManager() {}
    protected void initTorch() {}
    protected void getData() {}
    protected void setCreate() {}
    protected void bindReportData() {}
    protected void afterInit() {}
    protected void onAfterInit() {}
    protected void onPostInit() {}
    /** Runs at the end of every onResume. */
    protected void onResumeHook() {}
    /** Run at the start of onDestroy. */
    protected void onRelease() {}
    protected void releaseResources() {}
    //endregion

    public LinearLayout getContentLayout()
    {
        return contentLayout;
    }

    //region title bar

    /** Shows the title bar with the app name and the back tip; subclasses set their own title afterwards. */
    public void initTitleBar()
    {
        if (titleBar != null)
        {
            titleBar.setTitleBar(this);
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setSubPageTitle(R.string.app_name);
            titleBar.setPageLeftBackDrawable(this, -1);
        }
    }

    public void initToolbar()
    {
        initTitleBar();
    }

    public void setupTitleBar()
    {
        initTitleBar();
    }

    public void setupToolbar()
    {
        initTitleBar();
    }

    public void showTitleBar()
    {
        if (titleBar != null)
        {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleBar()
    {
        if (titleBar != null)
        {
            titleBar.setVisibility(View.GONE);
        }
    }

    /** Colors the status bar and the title bar with a color resource. */
    public void setThemeColor(int colorRes)
    {
        setStatusBarColor(colorRes);
        if (titleBar != null)
        {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
    }

    public void setStatusBarColor(int colorRes)
    {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    /** Back tip of the title bar. */
    public void onBackClick()
    {
    }

    /** Right tip of the title bar. */
    public void onRightClick()
    {
    }

    @Override
    public void onTitleLeftTipPressed()
    {
        onBackClick();
    }

    @Override
    public void onTitleRightTipPressed()
    {
        onRightClick();
    }

    @Override
    public void onTitleRight2TipPressed()
    {
    }

    @Override
    public void onRightCustomViewPressed()
    {
    }

    @Override
    public void onTitlePressed()
    {
    }
    //endregion

    @Override
    public void setSelectedFragment(RxBaseFragment selectedFragment)
    {
        mSelectedFragment = selectedFragment;
    }

    @Override
    public void clear()
    {
        mSelectedFragment = null;
    }

    @Override
    public void onBackPressed()
    {
        if (mSelectedFragment != null && mSelectedFragment.onBackPressed())
        {
            return;
        }
        super.onBackPressed();
    }

    /** Called when permissions were denied; subclasses show their settings dialog. */
    public void showPermissionDeniedDialog(int requestCode, List<String> deniedPermissions)
    {
    }

    public void openActivity(Class<?> clazz)
    {
        startActivity(new Intent(this, clazz));
    }

    //region lifecycle
    @Override
    public void onResume()
    {
        super.onResume();
        onResumeHook();
    }

    @Override
    @CallSuper
    public void onDestroy()
    {
        onRelease();
        releaseResources();
        super.onDestroy();
        if (mUnbinder != null)
        {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    public final <T> LifecycleTransformer<T> bindLifecycle()
    {
        return bindToLifecycle();
    }
    //endregion

    protected void initAfter() {}

    /** The sub pages' status bar: white, with dark icons. */
    public void setStatusBar()
    {
        getWindow().setStatusBarColor(android.graphics.Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** The same view as titleBar, under the name the pages use. */
    public PTitleBarView pageHelper;
}
