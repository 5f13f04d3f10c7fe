/*
 * Runs the large-file scan off the main thread, turns the result into one TrashGroup per file
 * category, and tracks what the user selects for deletion. Selection lives in three places that
 * must agree: selectedSize, selectedPaths, and each group's chooseSize and status. onGroupChecked
 * and onChildChecked update all three. showDeleteDialog hands selectedPaths to the delete dialog.
 * When deletion completes, each deleted path is removed from its group, the totals shrink, and the
 * view is refreshed.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.content.Context;

import app.analytics.EventTracker;
import com.cylerix.android.keepsafe.data.UseReportManager;
import com.cylerix.android.keepsafe.data.model.LargeFileBean;
import com.cylerix.android.keepsafe.data.model.LargeFiles;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LargeFileCleanPresenter extends BasePresenter<LargeFileCleanView> {
    /**
     * Set while a scan runs, and reset by onScanCompleted after both success and error.
     */
    private boolean cleaning = false;
    private List<TrashGroup> groups = new ArrayList<>();
    private long selectedSize;
    /**
     * Bytes across all scanned groups, lowered as files are deleted.
     */
    private long totalSize;
    private LargeFiles largeFiles;
    /**
     * Paths chosen for deletion; addPath keeps the entries unique.
     */
    private List<String> selectedPaths = new ArrayList<>();

    public LargeFileCleanPresenter(Context context, LargeFileCleanView view) {
        super(context, view);
    }

    /**
     * Sums the on-disk length of each selected path when the dialog opens. A path with no file
     * behind it adds 0, as File.length returns 0 for it.
     */
    private void reportSelectedFileSize() {
        long size = 0;
        for (String path : selectedPaths) {
            File f = new File(path);
            size = size + f.length();
        }
        UseReportManager.INSTANCE.recordShare(size);
    }

    /**
     * Runs on the main thread after both success and failure. If the scan failed before setting
     * largeFiles, totalSize falls back to 0.
     */
    public void onScanCompleted(Boolean result) {
        cleaning = false;
        viewRef.get().setScanProgress(100.0F);
        totalSize = largeFiles == null ? 0 : largeFiles.getTotalSize();
        viewRef.get().onScanFinished(totalSize, selectedSize);
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public void showDeleteDialog() {
        EventTracker.logEvent("Largefile_Cleanning_Show", context);
        LargeFileDeleteDialog largeFileDeleteDialog = new LargeFileDeleteDialog();
        largeFileDeleteDialog.setCompleteCallBack(new LargeFileDeleteDialog.CompleteCallBack() {
            @Override
            public void onComplete(boolean state, List<String> deletedPaths) {
                // A finishing activity means the view may be going away, so nothing is updated.
                if (viewRef.get().getBaseActivity().isFinishing()) {
                    return;
                }
                if (deletedPaths != null && !deletedPaths.isEmpty()) {
                    EventTracker.logEvent("Largefile_CleanSuccessful_Show", context);
                    ToastUtils.showShort(context.getString(R.string.Largefile_deletesuccessful, String.valueOf(deletedPaths.size())));
                    // Each deleted path is removed from the first group that holds it, and that
                    // removal also lowers selectedSize and totalSize. The group loop stops at the
                    // first match.
                    for (String p : deletedPaths) {
                        for (TrashGroup group : groups) {
                            if (removeChild(p, group)) {
                                break;
                            }
                        }

                        Iterator<String> iterator = selectedPaths.iterator();

                        while (iterator.hasNext()) {
                            if (iterator.next().equals(p)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }

                // Also runs when nothing was deleted, so the button, total and list refresh after
                // every completed dialog.
                viewRef.get().updateCleanButton(selectedSize);
                viewRef.get().showTotalSize(totalSize, true);
                viewRef.get().refreshList();
            }

            @Override
            public void onCancel() {
                viewRef.get().refreshList();
            }
        });
        largeFileDeleteDialog.setPathList(selectedPaths);
        reportSelectedFileSize();
        if (!viewRef.get().getBaseActivity().isFinishing()) {
            largeFileDeleteDialog.show(viewRef.get().getBaseActivity().getSupportFragmentManager());
        }

    }

    public void startScan() {
        cleaning = true;
        // If the scan throws, onScanCompleted is still called with false, so cleaning is reset.
        Observable.just(1).map(this::scanLargeFiles).compose(viewRef.get().bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onScanCompleted, throwable -> {
                    onScanCompleted(false);
                });
    }

    public List<TrashGroup> getGroups() {
        return groups;
    }

    /**
     * Runs on the IO thread from startScan; the parameter only carries the stream value. Groups
     * are appended in the order other, video, audio, image, apk. A null scan result adds no groups
     * and still returns true.
     */
    public Boolean scanLargeFiles(Integer ignore) {
        largeFiles = CleanUtils.getInstance().getLargeFiles(false);
        if (largeFiles != null) {
            addGroup(largeFiles.getOtherList(), largeFiles.getOtherSize(), 6);
            addGroup(largeFiles.getVideoList(), largeFiles.getVideoSize(), 9);
            addGroup(largeFiles.getAudioList(), largeFiles.getAudioSize(), 10);
            addGroup(largeFiles.getImageList(), largeFiles.getImageSize(), 8);
            addGroup(largeFiles.getApkList(), largeFiles.getApkSize(), 4);
        }
        return true;
    }

    private void removePath(String path) {
        selectedPaths.remove(path);
    }

    /**
     * Types 9, 10, 8 and 4 pick the video, voice, picture and apk labels and icons; any other
     * type, such as the 6 used for other files, gets the other label. The group starts collapsed
     * with nothing chosen.
     */
    private void addGroup(List<LargeFileBean> files, long size, int type) {
        String name;
        int iconResId;
        if (type == 9) {
            name = context.getString(R.string.Largefile_video);
            iconResId = R.drawable.ic_whatsapp_video;
        } else if (type == 10) {
            name = context.getString(R.string.Largefile_voice);
            iconResId = R.drawable.ic_whatsapp_voice;
        } else if (type == 8) {
            name = context.getString(R.string.Largefile_picture);
            iconResId = R.drawable.ic_whatsapp_pic;
        } else if (type == 4) {
            name = context.getString(R.string.Largefile_apk);
            iconResId = R.drawable.ic_largefile_apk;
        } else {
            name = context.getString(R.string.Largefile_other);
            iconResId = R.drawable.ic_whatsapp_file;
        }

        List<TrashChild> trashChildList = new ArrayList<>();
        TrashGroup group = new TrashGroup();
        group.setTotalSize(size);
        group.setChooseSize(0);
        group.setName(name);
        group.setIconResId(iconResId);
        group.setExpand(false);
        group.setChecked(false);
        group.setStatus(0);

        // files is iterated directly, so it must not be null. Each file becomes an unselected
        // child, named after its last path segment and tagged with the group's type.
        for (LargeFileBean beans : files) {
            File file = new File(beans.path);
            TrashChild trashChild = new TrashChild();
            trashChild.setName(file.getName());
            trashChild.setPath(beans.path);
            trashChild.setSelect(false);
            trashChild.setSize(beans.size);
            trashChild.setTrashType(type);
            trashChild.setApkInfo(beans.apkInfo);

            trashChildList.add(trashChild);
        }

        group.setChildList(trashChildList);
        group.setType(type);
        groups.add(group);
    }

    /**
     * The caller's isChecked is replaced by what the current status implies: a fully selected
     * group is cleared, and a group with none or some selected is selected in full. Example: total
     * 300 with 100 chosen (status 1) adds 200 to selectedSize and sets chooseSize to 300. An
     * unknown status keeps the caller's value and leaves the sizes unchanged.
     */
    public void onGroupChecked(int position, boolean isChecked, TrashGroup group) {
        int status = group.getStatus();
        switch (status) {
            case 2:// ALL SELECTED
                isChecked = false;
                selectedSize -= group.getTotalSize();
                group.chooseSize = 0;
                group.setStatus(0);
                break;

            case 1:// PARTIALLY SELECTED
                isChecked = true;
                selectedSize += (group.getTotalSize() - group.getChooseSize());
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
                break;

            case 0:// NONE SELECTED
                isChecked = true;
                selectedSize += group.getTotalSize();
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
                break;

            default:
                break;
        }

        // Paths are added or removed one at a time. addPath skips paths already selected through
        // earlier child checks.
        for (TrashChild child : group.childList) {
            if (isChecked) {
                addPath(child.path);
            } else {
                removePath(child.path);
            }
        }
        // Child flags are updated after the paths, and then the button shows the new total.
        setChildrenSelected(isChecked, group.childList);
        viewRef.get().updateCleanButton(selectedSize);
    }

    private void addPath(String path) {
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    /**
     * Moves selectedSize and the group's chosen size by the child's size. The group status is then
     * recounted from each child's isSelect, which this method does not set, so the caller must
     * already have updated the child's flag.
     */
    public void onChildChecked(int groupPosition, int childPosition, boolean isChecked, TrashGroup group, TrashChild child) {
        if (isChecked) {
            selectedSize += child.getSize();
            group.addChooseSize(child.getSize());
            addPath(child.path);
        } else {
            selectedSize -= child.getSize();
            group.remChooseSize(child.getSize());
            removePath(child.path);
        }
        group.setStatus(getGroupStatus(group.childList));
        viewRef.get().updateCleanButton(selectedSize);
    }

    /**
     * Counts the selected children: none gives 0, all gives 2, anything else gives 1. An empty
     * list gives 0.
     */
    private int getGroupStatus(List<TrashChild> list) {
        int status;
        List<TrashChild> temp = new ArrayList<>();

        for (TrashChild trashChild : list) {
            if (trashChild.isSelect) {
                temp.add(trashChild);
            }
        }

        if (temp.size() == 0) {
            status = 0;
        } else if (temp.size() == list.size()) {
            status = 2;
        } else {
            status = 1;
        }
        return status;
    }

    private void setChildrenSelected(boolean isSelected, List<TrashChild> list) {
        for (TrashChild trashChild : list) {
            trashChild.setSelect(isSelected);
        }
    }

    /**
     * Matches the child by exact path, subtracts its size from selectedSize, totalSize and the
     * group's chosen and total sizes, then drops it from the selection and the list and recounts
     * the status. Returns false when the group has no children or none matches.
     */
    private boolean removeChild(String p, TrashGroup group) {
        List<TrashChild> trashChildList = group.getChildList();
        if (trashChildList != null && !trashChildList.isEmpty()) {
            Iterator<TrashChild> iterator = trashChildList.iterator();

            while (iterator.hasNext()) {
                TrashChild child = iterator.next();
                if (p.equals(child.getPath())) {
                    selectedSize = (selectedSize - child.getSize());
                    totalSize = (totalSize - child.getSize());
                    group.remChooseSize(child.getSize());
                    group.remTotalSize(child.getSize());
                    removePath(p);
                    iterator.remove();
                    group.setStatus(getGroupStatus(group.childList));
                    return true;
                }
            }
        }
        return false;
    }
}
