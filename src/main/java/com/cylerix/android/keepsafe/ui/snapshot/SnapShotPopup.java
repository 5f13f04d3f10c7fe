/*
 * A popup window with two text actions, save and delete, whose click handlers are passed in by the
 * caller. The constructor hands the confirm handler to save and the cancel handler to delete. The
 * setters dereference the views, so onCreateContentView must have assigned them before either
 * setter runs.
 */
package com.cylerix.android.keepsafe.ui.snapshot;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;

import razerdp.basepopup.BasePopupWindow;

public class SnapShotPopup extends BasePopupWindow {
    TextView saveView;
    TextView deleteView;
    View.OnClickListener saveListener = null;
    View.OnClickListener deleteListener = null;

    /**
     * The setters run right after super(context), so the content view has to be created inside the
     * base constructor by then.
     */
    public SnapShotPopup(Context context, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        super(context);
        setSaveListener(confirmListener);
        setDeleteListener(cancelListener);
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
        deleteView.setOnClickListener(deleteListener);
    }

    public void setSaveListener(View.OnClickListener saveListener) {
        this.saveListener = saveListener;
        saveView.setOnClickListener(saveListener);
    }

    @Override
    public View onCreateContentView() {
        View v = this.createPopupById(R.layout.layout_popup_snapshot);
        saveView = v.findViewById(R.id.txv_save);
        deleteView = v.findViewById(R.id.txv_delete);

        return v;
    }
}
