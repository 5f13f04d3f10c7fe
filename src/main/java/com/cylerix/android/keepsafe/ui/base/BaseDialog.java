package com.cylerix.android.keepsafe.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.analytics.EventTracker;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.StatusBarUtils;
import com.pelrivik.android.base.utils.L;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Publishes each lifecycle event for Rx binding and binds ButterKnife views. Subclasses receive
 * initData, initView, setTopMarginView and initListener in that order.
 */
public abstract class BaseDialog extends DialogFragment implements LifecycleProvider<FragmentEvent>, DialogInterface.OnKeyListener {

    protected int getLayoutId() { return 0; }

    //region hooks; onViewCreated runs them in this order, all are empty here
    protected void onContentViewCreated(View view) {}
    protected void onViewCreated(View view) {}
    protected void initData() {}
    protected void bindContent() {}
    protected void initView(View view) {}
    protected void initView() {}
    protected void initViews(View view) {}
    protected void initViews() {}
    protected void bindViews(View view) {}
    protected void bindViews() {}
    protected void onBindView(View view) {}
    protected void setupRootView() {}
    protected void initListener() {}
    protected void initListener(View rootView) {}
    protected void initListeners() {}
    protected void bindListeners() {}
    protected void setListeners() {}
    protected void setupListeners() {}
    protected void bindClickListeners() {}
    /** Runs in onStart, each time the dialog shows. */
    protected void onShow() {}
    protected void onDialogShown() {}
    /** Runs last in onViewCreated, on the built view (the delete dialog starts its batch here). */
    protected void onDismissed() {}
    //endregion

    /** Builds the content view itself instead of inflating getLayoutId(); null means inflate. */
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return null;
    }

    protected View getLayoutView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View contentView = createContentView(inflater, container);
        if (contentView != null) {
            return contentView;
        }
        // With a non-null container, this two-argument inflate attaches the view and returns the
        // container.
        return inflater.inflate(this.getLayoutId(), container);
    }

    Unbinder mUnbinder;

    private View mTopMarginView;
    boolean mShownByMe = false;
    boolean mDismissed = false;

    /**
     * The listener is called with null as the dialog and then cleared, so it fires at most once
     * however many dismiss calls follow.
     */
    private void notifyDismiss() {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(null);
            mOnDismissListener = null;
        }
    }

    @Override
    public void dismiss() {
        // Any exception from dismissing is swallowed, and the listener is then not notified.
        try {
            super.dismiss();
            notifyDismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Unlike dismiss, exceptions here propagate and skip the listener.
        super.dismissAllowingStateLoss();
        notifyDismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        notifyDismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips DialogFragment.show: this fragment is removed, then added again under the tag.
        // Both commits allow state loss, so showing after state is saved does not throw. With a
        // null manager only the flags change.
        mDismissed = false;
        mShownByMe = true;
        if(null != manager) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public void show(FragmentManager manager) {
        // Shows with an empty tag.
        show(manager, "");
    }

    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();


    private DialogInterface.OnDismissListener mOnDismissListener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置样式
        setStyle(0, R.style.DialogStyle);
        L.log("Upload Screen: ----- " + this.getClass().getSimpleName() + " -----");
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        view = getLayoutView(inflater, container);
        // The window is transparent: a layout with no background of its own gets a plain panel.
        if (view.getBackground() == null) view.setBackgroundResource(android.R.color.white);
        mUnbinder = ButterKnife.bind(this, view);
        // getDialog() must be non-null here, so the fragment has to be shown as a dialog.
        getDialog().setOnKeyListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);

        // Order matters: the top-margin view must be set before fitStatusBar reads it, and
        // listeners attach last.
        onContentViewCreated(view);
        onViewCreated(view);
        initData();
        bindContent();
        initView(view);
        initView();
        initViews(view);
        initViews();
        bindViews(view);
        bindViews();
        onBindView(view);
        setupRootView();
        setTopMarginView();
        fitStatusBar(view);
        initListener();
        initListener(view);
        initListeners();
        bindListeners();
        setListeners();
        setupListeners();
        bindClickListeners();
        onDismissed();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
        onShow();
        onDialogShown();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Teardown events are emitted before super, so subscribers stop while the fragment is
        // still intact.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
        // This requires that onCreateView ran and set mUnbinder.
        mUnbinder.unbind();
        mUnbinder = null;
    }

    @Override
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Bound streams end at the teardown event that matches the event current at subscription.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }


    /**
     * 适配状态栏
     */
    private void fitStatusBar(final View view) {
        // This only acts when a subclass supplied a view through setTopMarginView(View) from
        // setTopMarginView().
        if (mTopMarginView != null) {
            view.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (view == null || mTopMarginView == null) return;
                            int theViewLocation[] = new int[2];
                            view.getLocationOnScreen(theViewLocation);
                            // Padding is applied only once the view's top reaches screen y = 0.
                            // The listener then removes itself; until then it rechecks on every
                            // layout.
                            if (theViewLocation[1] == 0) {
                                // This also resets left, right and bottom padding to 0.
                                mTopMarginView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }
    }

    /**
     * 设置TopMarginView
     */
    protected void setTopMarginView(View topMarginView) {
        this.mTopMarginView = topMarginView;
    }

    /**
     * 子类可重写该方法以设置TopMarginView
     */
    protected void setTopMarginView() {
    }



    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void onClickEvent(String eventId) {
        EventTracker.logEvent(eventId, getContext());
    }

    public void logEvent(String eventId) {
        onClickEvent(eventId);
    }
}
