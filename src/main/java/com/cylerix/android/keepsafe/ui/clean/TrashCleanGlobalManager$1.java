package com.cylerix.android.keepsafe.ui.clean;

import com.cylerix.android.keepsafe.data.model.GlobalTrash;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the single scan result. It stores the subscription so attachStartCallback can cancel
 * the scan.
 */
class TrashCleanGlobalManager$1 implements Observer<GlobalTrash> {
    final TrashCleanGlobalManager manager;

    TrashCleanGlobalManager$1(TrashCleanGlobalManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNext(GlobalTrash globalTrash) {
        // Replaces the held trash with the finished scan result.
        manager.trash = globalTrash;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        manager.disposable = null;
        TrashCleanGlobalManager.dispatchFinish(manager, false, e);
    }

    @Override
    public void onComplete() {
        // Cleared first, so a later attachStartCallback does not dispose a finished subscription.
        manager.disposable = null;
        manager.cleanOrFinish();
    }

    @Override
    public void onSubscribe(Disposable d) {
        manager.disposable = d;
    }
}
