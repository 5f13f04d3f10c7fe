package app.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.cylerix.android.keepsafe.ui.base.BaseFragment;

import java.util.List;

/**
 * Fragment that loads its list lazily: after the base hooks, onPreloadData(), onViewPrepared() and
 * bindListeners() run when the view is created, and onLazyLoad() runs once, on the first onResume.
 * Permission results arrive in onPermissionsGranted / onPermissionsDenied.
 */
public abstract class BaseListFragment extends BaseFragment
{
    private boolean mLazyLoaded;

    @Override
    public int getLayoutId()
    {
        return getLayoutResId();
    }

    public int getLayoutResId()
    {
        return 0;
    }

    public void onPreloadData()
    {
    }

    public void onViewPrepared(View view, Bundle savedInstanceState)
    {
    }

    public void bindListeners()
    {
    }

    public void onLazyLoad()
    {
    }

    public void onPermissionsGranted(int requestCode, @NonNull List<String> grantPermissions)
    {
    }

    public void onPermissionsDenied(int requestCode, @NonNull List<String> deniedPermissions)
    {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // A list page sits under its host's title: the base's own bar stays hidden.
        hideTitleBar();
        hideStatusBar();
        onPreloadData();
        onViewPrepared(view, savedInstanceState);
        bindListeners();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (!mLazyLoaded)
        {
            mLazyLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions)
    {
        super.onSucceed(requestCode, grantPermissions);
        onPermissionsGranted(requestCode, grantPermissions);
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions)
    {
        super.onFailed(requestCode, deniedPermissions);
        onPermissionsDenied(requestCode, deniedPermissions);
    }

    /** Request code of this list's permission requests (results go to the host activity). */
    protected int requestCode = 10086;

    /** Hooks a list page may fill in from onViewPrepared. */
    protected void initViews() {}

    protected void loadData() {}

    /** Called once the list has its data; this base has no loading view to swap out. */
    protected void showContentView() {}
}
