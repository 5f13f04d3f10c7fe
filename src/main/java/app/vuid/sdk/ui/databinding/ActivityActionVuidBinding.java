/*
 * Holds direct references to the views of the activity_action_vuid layout, so a screen reaches
 * them without repeated look-ups. inflate builds the layout with no parent and hands its
 * LinearLayout root to the private constructor. The constructor looks up each child once by id.
 * getRoot returns that root, the view a screen passes to setContentView.
 */
package app.vuid.sdk.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.cloud.tmc.vuid.ui.view.StatusLayout;
import com.cylerix.android.keepsecure.R;
import com.tmc.webview.ActionWebView;

/** View binding of activity_action_vuid (the VUID task page), written as the build would make it. */
public final class ActivityActionVuidBinding implements ViewBinding {
    public final LinearLayout rootLayout;
    public final LinearLayout layoutTitle;
    public final ImageView imBack;
    public final TextView tvTitle;
    public final FrameLayout rootContainer;
    public final ActionWebView wvPay;
    public final ProgressBar pbBrowserProgress;
    public final StatusLayout layoutContent;

    /**
     * findViewById gives null for an id the layout lacks, so each looked-up field relies on the
     * layout keeping these ids.
     */
    private ActivityActionVuidBinding(LinearLayout root) {
        rootLayout = root;
        layoutTitle = root.findViewById(R.id.layout_title);
        imBack = root.findViewById(R.id.im_back);
        tvTitle = root.findViewById(R.id.tv_title);
        rootContainer = root.findViewById(R.id.root_container);
        wvPay = root.findViewById(R.id.wv_pay);
        pbBrowserProgress = root.findViewById(R.id.pb_browser_progress);
        layoutContent = root.findViewById(R.id.layout_content);
    }

    public static ActivityActionVuidBinding inflate(LayoutInflater inflater) {
        return new ActivityActionVuidBinding((LinearLayout) inflater.inflate(R.layout.activity_action_vuid, null, false));
    }

    @Override
    public View getRoot() {
        return rootLayout;
    }
}
