/*
 * Deletes a list of file paths one at a time on the io scheduler and counts the successes on the
 * main thread in a bar and an "n/total" label. Deletion starts in onViewCreated, so setPathList
 * and setCompleteCallBack must be called before the dialog is shown. When the run ends, finish
 * dismisses the dialog and passes the deleted paths to onComplete. Back disposes the stream and
 * reports onCancel.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsecure.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Deletes the chosen large files on a worker thread while showing the progress, then reports the
 * paths that are gone. Back cancels: the files not reached yet stay.
 */
public class LargeFileDeleteDialog extends BaseDialog {

    public interface CompleteCallBack {
        void onComplete(boolean state, List<String> deletedPaths);

        void onCancel();
    }

    /**
     * Defaults to empty, so a dialog shown without paths completes at once with an empty list.
     */
    private List<String> pathList = new ArrayList<>();
    private CompleteCallBack completeCallBack;
    private Disposable disposable;

    public void setPathList(List<String> paths) {
        // Takes a copy, so later changes to the caller's list do not affect the run.
        pathList = new ArrayList<>(paths);
    }

    public void setCompleteCallBack(CompleteCallBack callBack) {
        completeCallBack = callBack;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_large_file_delete;
    }

    @Override
    protected void onViewCreated(View view) {
        final ProgressBar progressBar = view.findViewById(R.id.pb_delete);
        final TextView countText = view.findViewById(R.id.tv_delete_count);
        // The max is at least 1, so an empty list still gives the bar a valid range.
        progressBar.setMax(Math.max(pathList.size(), 1));
        final List<String> deleted = new ArrayList<>();
        disposable = Observable.fromIterable(pathList)
                .subscribeOn(Schedulers.io())
                .filter(path -> {
                    File file = new File(path);
                    // A file already missing counts as deleted. A file that survives its delete is
                    // dropped without notice, so with three paths and one locked file the label
                    // stops at 2/3 and onComplete gets two paths.
                    return file.delete() || !file.exists();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    deleted.add(path);
                    progressBar.setProgress(deleted.size());
                    countText.setText(deleted.size() + "/" + pathList.size());
                }, throwable -> finish(false, deleted), () -> finish(true, deleted));
    }

    private void finish(boolean state, List<String> deleted) {
        // Dismissed before the callback runs, so the callback can show the next screen.
        dismissAllowingStateLoss();
        if (completeCallBack != null) {
            completeCallBack.onComplete(state, deleted);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP is handled, so one back press is handled once. After dispose no further
        // files are taken or reported, though a delete already running on the io thread may still
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (disposable != null) {
                disposable.dispose();
            }
            dismissAllowingStateLoss();
            if (completeCallBack != null) {
                // A cancel reports no paths, even for files already deleted.
                completeCallBack.onCancel();
            }
            return true;
        }
        return false;
    }
}
