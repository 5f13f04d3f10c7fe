/*
 * Backs the APK management screen. It scans for APK files off the main thread, splits them into an
 * installed and an uninstalled group, and tracks which files the user has selected and their
 * combined size. Group and child toggles update selectedPaths, selectedSize and each group's
 * chosen size and status together. Deleting hands selectedPaths to a delete dialog. When it
 * completes, each deleted path is removed from its group and from the global trash manager, group
 * titles are rebuilt with the new counts, and empty groups are dropped before the view is
 * refreshed.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.data.UseReportManager;
import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.data.model.ApkTrash;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanGlobalManager;
import com.cylerix.android.keepsafe.ui.largefile.LargeFileDeleteDialog;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBaseActivity;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkManagePresenter extends BasePresenter<ApkManageContract.View> implements ApkManageContract.Presenter {
    /**
     * buildGroups appends an installed group and then an uninstalled group, each only when it has
     * children; deletion later removes groups that become empty.
     */
    private List<TrashGroup> groups = new ArrayList<TrashGroup>();
    private int uninstalledCount;
    private ApkTrash apkTrash;
    /**
     * Sum of the model sizes of the selected children, shown as the on-screen total; the toggle
     * methods and removeFromGroup keep it in step.
     */
    private long selectedSize;
    private int installedCount;
    /**
     * Paths chosen for deletion; addSelectedPath keeps duplicates out of this list.
     */
    private List<String> selectedPaths = new ArrayList<String>();

    public ApkManagePresenter(Context context, ApkManageContract.View view) {
        super(context, view);
    }

    /**
     * Returns false when the scan found no APKs, leaving groups and counts unchanged. Every child
     * starts unselected, and a group is added only if it has children, so a single group is
     * possible: 3 installed and 0 uninstalled gives one group with installedCount 3.
     */
    private boolean buildGroups() {
        if(apkTrash != null && apkTrash.getFileList() != null && !apkTrash.getFileList().isEmpty()) {
            TrashGroup installedGroup = new TrashGroup();
            List<TrashChild> installedChildren = new ArrayList<TrashChild>();
            TrashGroup unInstalledGroup = new TrashGroup();
            List<TrashChild> unInstalledChildren = new ArrayList<TrashChild>();
            for(ApkInfo apkInfo : apkTrash.getFileList()) {
                TrashChild trashChild = new TrashChild();
                trashChild.setApkInfo(apkInfo);
                trashChild.setPath(apkInfo.getPath());
                trashChild.setSize(apkInfo.getSize());
                trashChild.setSelect(false);
                if(apkInfo.isInstalled()) {
                    installedChildren.add(trashChild);
                } else {
                    unInstalledChildren.add(trashChild);
                }
            }

            if(!installedChildren.isEmpty()) {
                initGroup(installedGroup, R.string.Softwaremanagement_installed, installedChildren);
                installedCount = installedChildren.size();
                groups.add(installedGroup);
            }
            if(!unInstalledChildren.isEmpty()) {
                initGroup(unInstalledGroup, R.string.Softwaremanagement_uninstall1, unInstalledChildren);
                uninstalledCount = unInstalledChildren.size();
                groups.add(unInstalledGroup);
            }
            return true;
        }
        return false;
    }

    /**
     * Measures the selected files by their current length on disk rather than by the model sizes;
     * a file that no longer exists adds 0, since File.length returns 0 for it.
     */
    private void reportSelectedSize() {
        long selectedSize = 0L;
        for(String path : selectedPaths) {
            File file = new File(path);
            selectedSize += file.length();
        }
        UseReportManager.INSTANCE.recordBackground(selectedSize);
    }

    public void deleteSelected() {
        UpEventUtil.reportEvent("SoftwareManagement_ApkManagement_Delete_Deleting_Show", context);
        LargeFileDeleteDialog deleteDialog = new LargeFileDeleteDialog();
        deleteDialog.setCompleteCallBack(new LargeFileDeleteDialog.CompleteCallBack() {
            @Override
            public void onComplete(boolean isSuccess, List<String> paths) {
                Activity activity = viewRef.get().getActivity();
                // Results are applied only while the activity is alive and not finishing;
                // otherwise the model is left as it was.
                if(activity != null && !activity.isFinishing()) {
                    if(isSuccess) {
                        UpEventUtil.reportEvent("SoftwareManagement_ApkManagement_Delete_DeleteSuccess_Show", context);
                        ToastUtils.showToast(context.getString(R.string.WhatsAppCleaning_DeleteSuccess));
                    }

                    // Only the paths the dialog reports are taken out of the model; every other
                    // entry stays in its group.
                    if(paths != null && !paths.isEmpty()) {
                        for(String path : paths) {
                            if(!groups.isEmpty()) {
                                for(TrashGroup group : groups) {
                                    // The search stops at the first group that held the path.
                                    if(removeFromGroup(path, group)) {
                                        break;
                                    }
                                }
                            }
                            // removeFromGroup normally has already dropped the path from
                            // selectedPaths, so this loop covers a path found in no group.
                            // Breaking right after the remove keeps the for-each iterator from
                            // throwing ConcurrentModificationException.
                            for(String selectedPath : selectedPaths) {
                                if(selectedPath.equals(path)) {
                                    selectedPaths.remove(selectedPath);
                                    break;
                                }
                            }
                            TrashCleanGlobalManager.getInstance().cleanApk(path);
                        }
                        // Group titles include the child count, so each remaining group's name is
                        // rebuilt from its stored resource id, for example a count of 5 becomes 4
                        // after one deletion. Groups left empty are removed through the iterator.
                        Iterator<TrashGroup> iterator = groups.iterator();
                        while(iterator.hasNext()) {
                            TrashGroup group = iterator.next();
                            if(group.getChildList() != null && !group.getChildList().isEmpty()) {
                                group.setName(context.getString(group.getNameResId(), String.valueOf(group.getChildList().size())));
                            } else {
                                iterator.remove();
                            }
                        }

                        viewRef.get().showGroups(groups);
                        viewRef.get().showTotalSize(selectedSize);
                        viewRef.get().refreshView();
                    }
                }
            }

            @Override
            public void onCancel() {
                // Cancelling changes no model state; the view is only redrawn.
                viewRef.get().refreshView();
            }
        });
        deleteDialog.setPathList(selectedPaths);
        // The selection is reported to usage statistics before the dialog is shown.
        reportSelectedSize();
        deleteDialog.show(viewRef.get().getActivity().getSupportFragmentManager());
    }

    public void loadData() {
        // on a load error the view is still given the current groups and counts
        Observable.create(this::queryApks).compose(viewRef.get().bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onApksLoaded, throwable -> {
            throwable.printStackTrace();
            onApksLoaded(Boolean.FALSE);
        });
    }

    public boolean hasStoragePermission() {
        return PermissionsHelper.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void removeSelectedPath(String path) {
        selectedPaths.remove(path);
    }

    public void requestStoragePermission(RationaleListener rationaleListener) {
        PermissionsHelper.requestPermissions(viewRef.get().getActivity(), rationaleListener, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void addSelectedPath(String path) {
        if(!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    /**
     * A synchronous scan run on the io scheduler. It emits once and does not call onComplete, and
     * onApksLoaded does not use the emitted flag.
     */
    public void queryApks(ObservableEmitter emitter) {
        apkTrash = CleanUtils.getInstance().getApkTrash(false);
        emitter.onNext(Boolean.valueOf(buildGroups()));
    }

    /**
     * The view is given the groups and both counts even when nothing was found; the counts then
     * keep their earlier values, 0 on the first load.
     */
    public void onApksLoaded(Object data) {
        viewRef.get().showGroupsAt(groups, installedCount, uninstalledCount);
    }

    /**
     * Formats the title with the child count and stores the resource id so the title can be
     * rebuilt after deletions. The total size is the sum of the child sizes, for example 2 MB plus
     * 3 MB gives 5 MB; a chosen size of 0 and status 0 match the unselected children.
     */
    private void initGroup(TrashGroup group, int nameResId, List<TrashChild> children) {
        group.setName(context.getString(nameResId, String.valueOf(children.size())));
        group.setNameResId(nameResId);
        group.setChecked(false);

        long totalSize = 0L;
        for(TrashChild child : children) {
            totalSize += child.getSize();
        }
        group.setTotalSize(totalSize);
        group.setChooseSize(0L);
        group.setStatus(0);
        group.setChildList(children);
    }

    /**
     * Returns true as soon as the path is found. The child's size is then subtracted from
     * selectedSize, from the trash total, and from the group's chosen and total sizes.
     */
    private boolean removeFromGroup(String path, TrashGroup group) {
        List<TrashChild> children = group.getChildList();
        if(children != null && !children.isEmpty()) {
            Iterator<TrashChild> iterator = children.iterator();
            while(iterator.hasNext()) {
                TrashChild child = iterator.next();
                if(path.equals(child.getPath())) {
                    selectedSize -= child.getSize();
                    apkTrash.setSize(apkTrash.getSize() - child.getSize());
                    group.remChooseSize(child.getSize());
                    group.remTotalSize(child.getSize());
                    removeSelectedPath(path);
                    iterator.remove();
                    // Status is recomputed from the remaining children, so removing the only
                    // unselected child turns a partly selected group into a fully selected one.
                    group.setStatus(computeGroupStatus(group.childList));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing if the file is gone. The content URI comes from the app's FileProvider
     * authority, and the read-grant flag lets the installer open it; any failure, such as no
     * activity to handle it, is only logged.
     */
    public void openApkFile(String path) {
        File file = new File(path);
        if(!file.exists()) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Activity activity = viewRef.get().getActivity();
            Uri uri = FileProvider.getUriForFile(activity, "com.cylerix.android.keepsecure.fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void toggleGroupSelect(int groupPosition, boolean isChecked, TrashGroup mGroup) {
        // status: 0 = none selected, 1 = partially selected, 2 = all selected
        boolean select = isChecked;
        // For statuses 0, 1 and 2 the current status decides the result and isChecked is ignored:
        // none or partial selects everything, full clears everything. Example: total 300, chosen
        // 100, status 1 gives selectedSize plus 200, chosen 300, status 2.
        switch(mGroup.getStatus()) {
        case 0:
            selectedSize += mGroup.getTotalSize();
            mGroup.chooseSize = mGroup.getTotalSize();
            mGroup.setStatus(2);
            select = true;
            break;
        case 1:
            selectedSize += mGroup.getTotalSize() - mGroup.getChooseSize();
            mGroup.chooseSize = mGroup.getTotalSize();
            mGroup.setStatus(2);
            select = true;
            break;
        case 2:
            selectedSize -= mGroup.getTotalSize();
            mGroup.chooseSize = 0L;
            mGroup.setStatus(0);
            select = false;
            break;
        }

        // selectedPaths and each child's flag are brought into line with the new state;
        // addSelectedPath skips paths that are already present, so a partly selected group gains
        // no duplicates.
        for(TrashChild child : mGroup.childList) {
            if(select) {
                addSelectedPath(child.path);
            } else {
                removeSelectedPath(child.path);
            }
        }
        setChildrenSelected(select, mGroup.childList);
        viewRef.get().showTotalSize(selectedSize);
    }

    /**
     * Moves the totals by the child's size in the direction of isChecked. The group status is then
     * derived from the children's select flags, which this method does not change.
     */
    public void toggleChildSelect(int groupPostion, int childPosition, boolean isChecked, TrashGroup mGroup, TrashChild childTrash) {
        if(isChecked) {
            selectedSize += childTrash.getSize();
            mGroup.addChooseSize(childTrash.getSize());
            addSelectedPath(childTrash.path);
        } else {
            selectedSize -= childTrash.getSize();
            mGroup.remChooseSize(childTrash.getSize());
            removeSelectedPath(childTrash.path);
        }
        mGroup.setStatus(computeGroupStatus(mGroup.childList));
        viewRef.get().showTotalSize(selectedSize);
    }

    /**
     * Counts the selected children: none gives 0, all gives 2, anything else gives 1, so 1 of 3
     * gives 1. An empty list gives 0 because the "none" test comes first.
     */
    private int computeGroupStatus(List<TrashChild> children) {
        int status = 0;
        List<TrashChild> selectedChildren = new ArrayList<TrashChild>();
        for(TrashChild child : children) {
            if(child.isSelect) {
                selectedChildren.add(child);
            }
        }

        if(selectedChildren.size() == 0) {
            status = 0;
        } else if(selectedChildren.size() == children.size()) {
            status = 2;
        } else {
            status = 1;
        }
        return status;
    }

    private void setChildrenSelected(boolean isSelect, List<TrashChild> children) {
        for(TrashChild child : children) {
            child.setSelect(isSelect);
        }
    }
}
