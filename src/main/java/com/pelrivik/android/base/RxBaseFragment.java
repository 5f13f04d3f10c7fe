/*
 * Hosts a subclass page inside a shared base layout that carries a status-bar spacer, a title bar,
 * a network-error view and a content area, on top of RxFragment. onCreateView inflates that layout
 * once and keeps it in mView, so the same view tree is handed back each time the view is
 * recreated. onViewCreated then sets up the status bar, title bar and error view and runs a fixed
 * chain of empty hooks for subclasses to override. The startFragment overloads add this fragment
 * to a FragmentActivity's container and record the back-stack name in mLastStackName, which the
 * finishFragment methods later pop. Helpers that touch mView, contentLayout or mNetError need
 * onCreateView, and for mNetError onViewCreated, to have run first.
 */
package com.pelrivik.android.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelrivik.android.base.coustom.view.PTitleBarView;
import com.pelrivik.android.base.coustom.view.TitleBarListener;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.L;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.util.List;

/**
 * Abstract base for fragments that are shown inside fragment_base_layout. Subclasses supply their
 * own layout through getCreateViewLayoutId() or getLayoutId(), and the host activity must implement
 * BackHandledInterface or onCreateView throws.
 */
public abstract class RxBaseFragment extends RxFragment implements MediaSelectorListener, TitleBarListener,
        com.yanzhenjie.permission.PermissionListener, com.yanzhenjie.permission.RationaleListener
{
    /**
     * Keys under which startFragment stores values in this fragment's own arguments Bundle; none
     * of them is read back anywhere in this class.
     */
    private final static String FRAGMENT_STACKNAME = "FRAGMENT_STACKNAME";// 栈名
    public final static String FRAGMENT_IS_SECOND = "FRAGMENT_IS_SECOND";// 是否是二级页面
    private final static String FRAGMENT_IS_TITLE_RIGHT = "fragment_is_title_right";
    public final static String FRAGMENT_TAG_KEY = "FRAGMENT_TAG_KEY";// key

    /**
     * A subclass may set this itself; initNetErrorView looks it up from R.id.err_view only while
     * it is still null.
     */
    public View    mNetError;
    protected View mStatusBarView;// 状态栏
    /**
     * Filled only when addStatusBar first creates the spacer view, so it stays 0 until then.
     */
    protected int mStatusBarHeight;// 状态栏高度
    /**
     * Taken from the host activity in onCreateView; onDetach calls clear() on it and then drops
     * the reference.
     */
    protected BackHandledInterface mBackHandledInterface;

    /** Layout of the page; defaults to getLayoutId(). */
    public int getCreateViewLayoutId()
    {
        return getLayoutId();
    }

    /**
     * Returning 0 means no page layout, and onCreateView inflates this id into contentLayout, so a
     * subclass overrides this or getCreateViewLayoutId.
     */
    public int getLayoutId()
    {
        return 0;
    }

    /** Empty; BaseRecycleFragment runs it from onCreated. */
    public void initPresenter() {}

    //region hooks; onViewCreated runs them in this order, all are empty here
    public void onCreated(View view, Bundle savedInstanceState) {}
    public void initView(View view, Bundle savedInstanceState) {}
    public void initView() {}
    public void initTab() {}
    public void initImage() {}
    public void initListener() {}
    public void initListeners() {}
    public void setListeners() {}
    public void registerEvents() {}
    public void initData() {}
    public void refreshData() {}
    public void lazyLoad() {}
    //endregion

    //region lazy loading: subclasses decide in prepareFetchData whether to call fetchData
    public void fetchData() {}

    /**
     * Delegates with false; the base version of both overloads returns false and never calls
     * fetchData, so fetchData runs only if a subclass calls it.
     */
    public boolean prepareFetchData()
    {
        return prepareFetchData(false);
    }

    public boolean prepareFetchData(boolean resetDataLoadedFlag)
    {
        return false;
    }
    //endregion

    private String mLastStackName;// 上一页面栈名

    /**
     * Runs when the retry button inside the error view is clicked and the fast-click check lets
     * the click through.
     */
    protected void onRetry()
    {

    }

    /**
     * mView must exist and the layout must contain R.id.err_view and R.id.network_retry, or this
     * throws a NullPointerException. It runs on every onViewCreated, so the listener is simply set
     * again on the reused view.
     */
    private void initNetErrorView()
    {
        if (mNetError == null)
        {
            mNetError = mView.findViewById(R.id.err_view);
        }
        mNetError.findViewById(R.id.network_retry)
                 .setOnClickListener(new View.OnClickListener()
                 {
                     @Override
                     public void onClick(View v)
                     {
                         // Clicks for which CommonUtil.isFastClick() returns true are dropped
                         // before reaching onRetry.
                         if (CommonUtil.isFastClick())
                         {
                             return;
                         }
                         onRetry();
                     }
                 });
    }

    /**
     * 显示网络异常View
     */
    public void showNetError()
    {
        // Needs initNetErrorView to have run, which happens inside onViewCreated; before that
        // mNetError may still be null.
        mNetError.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏网络异常View
     */
    public void hideNetError()
    {
        mNetError.setVisibility(View.GONE);
    }

    /**
     * 状态栏添加
     */
    protected void addStatusBar()
    {
        // Uses R.color.c3 as the default spacer colour.
        addStatusBar(R.color.c3);
    }

    /**
     * 状态栏添加
     */
    protected void addStatusBar(int id)
    {
        // Only the first call builds the spacer. Because mView survives onDestroyView, the spacer
        // also stays in it, so a recreated view does not get a second one and later calls just
        // recolor.
        if (mStatusBarView == null)
        {
            mStatusBarView = new View(getContext());
            // The spacer is full width and exactly as tall as the status bar height reported for
            // the host activity.
            mStatusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mStatusBarHeight);
            mStatusBarView.setLayoutParams(params);
            mStatusBarView.requestLayout();// 刷新界面
            mStatusBarView.setBackgroundResource(id);
            if (mView != null)
            {
                // Index 0 puts the spacer before every other child of the base layout. If mView is
                // still null, the spacer is created but not attached, and later calls only change
                // its background.
                mView.addView(mStatusBarView, 0);
            }
        }
        else
        {
            mStatusBarView.setBackgroundResource(id);
        }
    }

    /**
     * 移除状态栏
     */
    protected void removeStatusBar()
    {
        // mStatusBarView keeps its reference after removal, so a later addStatusBar only recolors
        // it and does not add it back.
        if (mView != null && mStatusBarView != null)
        {
            mView.removeView(mStatusBarView);
        }
    }

    /**
     * 显示标题栏
     */
    protected void showTitleBar()
    {
        // Null-safe because mPTitleBarView is only assigned in initTitleBar.
        if (mPTitleBarView != null)
        {
            mPTitleBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏标题栏
     */
    protected void hideTitleBar()
    {
        if (mPTitleBarView != null)
        {
            mPTitleBarView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏状态栏
     */
    protected void hideStatusBar()
    {
        if (mStatusBarView != null)
        {
            mStatusBarView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置状态栏背景
     */
    protected void setStatusBarBackground(int id)
    {
        if (mStatusBarView != null)
        {
            mStatusBarView.setBackgroundResource(id);
        }
    }

    /**
     * 设置背景
     */
    public void setBackground(int id)
    {
        // contentLayout is set in onCreateView, so these background helpers need the view to have
        // been created.
        contentLayout.setBackgroundResource(id);
    }

    public void setBackgroundTranslucent()
    {
        contentLayout.setBackgroundResource(R.color.transparent);
    }

    /**
     * 设置透明背景
     */
    protected void transparentBackground()
    {
        // ARGB value with alpha 0, so the content area draws no background colour.
        contentLayout.setBackgroundColor(0x00000000);
    }

    protected void showProgress()
    {
    }

    /**
     * The inflated base layout, kept across onDestroyView so a fragment coming back from the back
     * stack reuses the same views and state.
     */
    private ViewGroup mView;
    /**
     * Rebound on every onCreateView but unbound only in onDetach.
     */
    Unbinder     mUnbinder;

    //region
    protected RelativeLayout contentLayout;

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Checked on every onCreateView, before anything is inflated.
        if (!(getActivity() instanceof BackHandledInterface))
        {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }
        else
        {
            this.mBackHandledInterface = (BackHandledInterface) getActivity();
        }


        // The outer layout is inflated without attaching, and the page layout is attached straight
        // into contentLayout, so its children become direct children of the content area.
        if (mView == null)
        {
            mView = (ViewGroup) inflater.inflate(R.layout.fragment_base_layout, container, false);
            contentLayout = mView.findViewById(R.id.content_layout);
            if (contentLayout != null)
            {
                inflater.inflate(getCreateViewLayoutId(), contentLayout, true);
            }
            else
            {
                L.log("contentLayout is null");
            }
        }
        // A reused mView can still be attached to an earlier container; it is detached here
        // because returning a view that already has a parent makes Android throw
        // IllegalStateException when it is added.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null)
        {
            parent.removeView(mView);
        }
        // Binds this subclass's annotated fields to views anywhere in mView, including the page
        // layout inside contentLayout.
        mUnbinder = ButterKnife.bind(this, mView);
        return mView;
    }


    // 标题栏
    public PTitleBarView mPTitleBarView;

    // 初始化标题栏。
    protected void initTitleBar()
    {
        // Registers this fragment as the title bar's listener, so its clicks arrive at the
        // on...Pressed callbacks below. It also sets the app name as subtitle and passes -1 as the
        // left back-icon argument.
        if (mPTitleBarView == null)
        {
            mPTitleBarView = mView.findViewById(R.id.base_title_bar);
        }

        mPTitleBarView.setTitleBar(this);
        mPTitleBarView.setVisibility(View.VISIBLE);
        // 设置子标题名称
        String titleName = getString(R.string.app_name);
        mPTitleBarView.setSubPageTitle(titleName);
        // 设置页面左侧返回按钮图标
        mPTitleBarView.setPageLeftBackDrawable(getActivity(), -1);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaches the retained mView so the next onCreateView can hand it out again. mView,
        // contentLayout and mPTitleBarView stay set.
        if (mView != null && mView.getParent() != null)
        {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Unbinding waits until detach, so ButterKnife bindings on the reused mView stay valid
        // across view recreation while the fragment is attached.
        if (mUnbinder != null)
        {
            mUnbinder.unbind();
        }
        mUnbinder = null;

        if (null != mBackHandledInterface)
        {
            this.mBackHandledInterface.clear();
        }
        this.mBackHandledInterface = null;
    }

    //endregion

    //region 权限申请

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards every result, with no filtering by request code, to each child fragment; the
        // superclass implementation is not called.
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (fragments != null)
        {
            for (Fragment fragment : fragments)
            {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, com.yanzhenjie.permission.Rationale rationale)
    {


        L.log("申请  showRequestPermissionRationale");
        // When CommonUtil.isFastTouch() returns true, this returns without calling
        // rationale.resume().
        if (CommonUtil.isFastTouch())
        {
            return;
        }


        // 再次申请权限
        rationale.resume();
    }

    /**
     * Only logs. It reads the first granted permission, so an empty list would throw
     * IndexOutOfBoundsException.
     */
    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions)
    {
        // 权限申请成功回调。
        L.log("onSucceed   requestCode" + requestCode + "   >>>   " + grantPermissions.get(0) + "权限已开启");

    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions)
    {

        // The settings dialog appears only for permissions the library reports as always denied,
        // never for request code 996, and only while the host activity exists and is not
        // finishing.
        if (CommonUtil.isFastTouch())
        {
            return;
        }
        // 权限申请失败回调。
        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions))
        {
            if (requestCode == 996)
            {
                return;
            }
            if (getActivity() != null && !getActivity().isFinishing())
            {
                com.yanzhenjie.permission.AndPermission.defaultSettingDialog(getActivity())
                 .show();
            }
        }
    }

    //endregion

    //region titlebar

    @Override
    public void onTitleLeftTipPressed()
    {

    }

    /**
     * These title-bar callbacks do nothing here; initTitleBar registers this fragment as the
     * listener, so a subclass overrides the ones it needs.
     */
    @Override
    public void onTitleRightTipPressed()
    {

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

    //region 二级页面

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // A clickable root consumes touches, so they do not fall through to fragments underneath.
        // Those fragments stay in the container because startFragment adds rather than replaces.
        super.onViewCreated(view, savedInstanceState);
        view.setClickable(true);
        // Status bar and title bar are set up before the subclass hooks so the hooks can change
        // them.
        addStatusBar();
        initTitleBar();
        onCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        initView();
        initTab();
        initImage();
        // Runs after the initView, initTab and initImage hooks, so a mNetError a subclass assigns
        // there is the one that gets the retry listener.
        initNetErrorView();
        initListener();
        initListeners();
        setListeners();
        registerEvents();
        // Data hooks run last, after every listener hook has run.
        initData();
        refreshData();
        lazyLoad();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onStart()
    {
        super.onStart();
        L.log(getClass().getName() + " fragment onStart");
    }

    @Override
    public void onMediaSelectorChanged(boolean selectorMedia)
    {

    }

    public boolean onBackPressed()
    {
        return false;
    }


    //endregion


    //region 界面启动

    /**
     * activity 启动activity
     */
    public void startActivity(Class clazz)
    {
        // Returns silently while detached. The activity is the component context, and any
        // exception, such as no matching activity, is printed, not rethrown.
        if (getActivity() == null)
        {
            return;
        }
        if (getContext() == null)
        {
            return;
        }
        try
        {
            Intent intent = new Intent();
            intent.setClass(getActivity(), clazz);
            getContext().startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * activity 启动activity
     */
    public void startActivity(Context context, Intent intent)
    {

        // Any exception from the start, including one caused by a null context, is printed and
        // swallowed.
        try
        {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //endregion

    //region startFragment

    public void startFragment(Context context)
    {
        // Each Context overload acts only when the context is a FragmentActivity; any other
        // context does nothing.
        if (context instanceof FragmentActivity)
        {
            FragmentActivity activity = (FragmentActivity) context;
            startFragment(activity);
        }

    }

    public void startFragment(FragmentActivity activity)
    {
        // Ends in the full overload with R.id.root, a generated stack name, a null tag, no
        // animations and title_right false.
        startFragment(activity, null);
    }

    public void startFragment(Context context, int enterAnimation, int exitAnimation)
    {
        if (context instanceof FragmentActivity)
        {
            FragmentActivity activity = (FragmentActivity) context;
            startFragment(activity, enterAnimation, exitAnimation);
        }
    }

    public void startFragment(FragmentActivity activity, int enterAnimation, int exitAnimation)
    {
        startFragment(activity, R.id.root, null, null, enterAnimation, exitAnimation, false);
    }

    public void startFragment(Context context, String stackName)
    {
        if (context instanceof FragmentActivity)
        {
            FragmentActivity activity = (FragmentActivity) context;
            startFragment(activity, stackName);
        }
    }

    public void startFragment(FragmentActivity activity, String stackName)
    {
        startFragment(activity, null, stackName, false);
    }

    public void startFragment(FragmentActivity activity, String stackName, String key, boolean title_right)
    {
        // Animation ids 0 mean no custom animation in setCustomAnimations.
        startFragment(activity, R.id.root, stackName, key, 0, 0, title_right);
    }

    public void startFragment(Context context, int viewRoot)
    {
        if (context instanceof FragmentActivity)
        {
            FragmentActivity activity = (FragmentActivity) context;
            startFragment(activity, viewRoot, null, null, 0, 0, false);
        }
    }

    /**
     * Pushes onto a given manager. Unlike the full overload, the generated stack name is also used
     * as the fragment tag. With a null manager, arguments and mLastStackName are still prepared
     * but nothing is committed.
     */
    public void startFragment(FragmentManager manager, int viewRoot)
    {
        try
        {
            //如果上个页面没有关闭，则先将其关闭
            if (!TextUtils.isEmpty(this.mLastStackName))
            {
                // Pops back to and including the entry of this instance's earlier push, so the
                // same instance is not added while it is still in the stack.
                finishFragment(this.mLastStackName);
                this.mLastStackName = null;
            }

            Bundle arguments = getArguments();
            if (arguments == null)
            {
                arguments = new Bundle();
            }

            // String concatenation, not addition: millis 5000 and hashCode 42 give "500042".
            String stackName = "" + System.currentTimeMillis() + this.hashCode();
            arguments.putString(FRAGMENT_STACKNAME, stackName);
            mLastStackName = stackName;
            arguments.putString(FRAGMENT_TAG_KEY, stackName);
            arguments.putBoolean(FRAGMENT_IS_SECOND, true);

            if (manager != null)
            {
                setArguments(arguments);
                FragmentTransaction transaction = manager.beginTransaction();
                if (transaction != null)
                {
                    // Both addToBackStack calls pass the same name, which is the one
                    // finishFragment later pops.
                    transaction.addToBackStack(this.mLastStackName);
                    transaction.add(viewRoot, this, stackName);
                    transaction.addToBackStack(stackName);
                    // commitAllowingStateLoss still commits after the activity saved its state,
                    // and executePendingTransactions makes the add happen before this method
                    // returns.
                    transaction.commitAllowingStateLoss();
                }
                if (manager != null)
                {
                    manager.executePendingTransactions();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void startFragment(final FragmentActivity activity, final int viewRoot, final String stackName, final String key, final int enterAnimation, final int exitAnimation, final boolean title_right)
    {
        try
        {
            //如果上个页面没有关闭，则先将其关闭
            if (!TextUtils.isEmpty(this.mLastStackName))
            {
                finishFragment(this.mLastStackName);
                this.mLastStackName = null;
            }

            Bundle arguments = getArguments();
            if (arguments == null)
            {
                arguments = new Bundle();
            }

            // A caller's name is used as given and only null gets a generated one. An empty name
            // is stored, but the next push treats it as absent and pops nothing.
            String mStackName = stackName;
            if (mStackName == null)
            {
                mStackName = "" + System.currentTimeMillis() + this.hashCode();
            }

            arguments.putString(FRAGMENT_STACKNAME, mStackName);
            this.mLastStackName = mStackName;
            // The tag is only the caller's key and can stay null, in which case findFragmentByTag
            // cannot locate this fragment and FRAGMENT_TAG_KEY holds null.
            String tag = key;
            if (tag == null)
            {
                tag = null;
            }
            arguments.putString(FRAGMENT_TAG_KEY, tag);
            arguments.putBoolean(FRAGMENT_IS_SECOND, true);
            arguments.putBoolean(FRAGMENT_IS_TITLE_RIGHT, title_right);
            // By this point the previous entry has already been popped and mLastStackName updated;
            // only setArguments and the transaction are skipped.
            if (activity == null || activity.isFinishing())
            {
                // 界面没有，不显示
                return;
            }
            setArguments(arguments);
            FragmentTransaction transaction = activity.getSupportFragmentManager()
                                                      .beginTransaction();

            if (transaction != null)
            {
                // The same pair is used for push and pop, so popping replays the enter and exit
                // animations.
                transaction.setCustomAnimations(enterAnimation, exitAnimation, enterAnimation, exitAnimation);
                transaction.addToBackStack(this.mLastStackName);
                transaction.add(viewRoot, this, tag);
                transaction.addToBackStack(mStackName);
                transaction.commitAllowingStateLoss();
            }

            if (activity != null)
            {
                activity.getSupportFragmentManager()
                        .executePendingTransactions();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses R.anim.right_in and R.anim.right_out for both push and pop.
     */
    public void startFragmentForAnima(final FragmentActivity activity)
    {
        startFragment(activity, R.id.root, null, null, R.anim.right_in, R.anim.right_out, false);
    }

    public void startFragment(FragmentActivity activity, boolean title_right)
    {
        // title_right ends up under FRAGMENT_IS_TITLE_RIGHT in the arguments.
        startFragment(activity, null, null, title_right);
    }
    //endregion

    //region finishFragment
    public void finishFragment()
    {
        // If no name is recorded, this makes the same null-name inclusive call as
        // finishAllFragment and pops the whole back stack.
        finishFragment(mLastStackName);
    }

    public void finishAboveFragment()
    {
        // Flag 0 pops only the entries above the named one and keeps that entry.
        getFragmentManager().popBackStackImmediate(mLastStackName, 0);
    }

    public void finishFragment(String stackName)
    {
        try
        {
            if (getFragmentManager() != null)
            {
                // Inclusive pop removes the named entry and everything above it, synchronously.
                // Any exception is caught and its message passed to L.log.
                getFragmentManager().popBackStackImmediate(stackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        catch (Exception e)
        {
            L.log(e.getMessage());
        }
    }

    public void finishAllFragment()
    {
        // A null name with the inclusive flag pops every entry on this manager's back stack.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    //endregion
}
