package app.base.android.common;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import lib.permission.listener.PermissionResultListener;

/**
 * Base of the home screen's tabs: the activity forwards permission results to the tab on screen,
 * and the tab learns when it is first shown and when its visibility changes.
 */
public abstract class PermissionFragment extends BaseFragment implements PermissionResultListener {

    private boolean firstVisibleDone;

    /** Permissions granted through the activity; tabs replay the click that waited on them. */
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        if (permissions != null && !permissions.isEmpty()) {
            onPermissionsGranted(requestCode, permissions);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantPermissions) {
    }

    public void showPermissionDeniedDialog(int requestCode, List<String> deniedList) {
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        super.onSucceed(requestCode, grantPermissions);
        onPermissionGranted(requestCode, grantPermissions);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstVisibleDone) {
            firstVisibleDone = true;
            onFirstVisible();
        }
        onVisibleChanged();
    }

    public void onFirstVisible() {
    }

    public void onVisibleChanged() {
    }

    public void onDataLoaded() {
    }

    public void openActivity(Class<?> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** Tabs lay out their own title row: the base title bar stays hidden. */
    public void setupTitleBar() {
        hideTitleBar();
    }

    @Override
    public void initListener() {
        super.initListener();
        bindListeners();
    }

    /** Where tabs bind their click targets and bus subscriptions, after the views exist. */
    public void bindListeners() {
    }
}
