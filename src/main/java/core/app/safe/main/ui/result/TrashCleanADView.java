package core.app.safe.main.ui.result;

import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.pelrivik.android.base.IBaseView;

import java.util.List;

/**
 * View of the second junk-clean result page: the installed-app list and, later, each app's size.
 */
public interface TrashCleanADView extends IBaseView<Object> {
    void onAppListLoaded(List<? extends AppInfo> appInfos, long totalSize, boolean refresh, boolean ispower);

    void onAppSizeChanged(AppInfo appInfo, long appSize);
}
