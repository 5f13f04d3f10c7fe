/*
 * Binds the views of SnapShotActivity's layout to its package-private fields and routes their
 * events into the activity. The switch sends state changes to onCheckedChanged and taps to
 * onClick, and the settings button sends taps to onClick. unbind nulls every field and removes the
 * listeners, and it may run only once.
 */
package com.cylerix.android.keepsafe.ui.snapshot;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class SnapShotActivity_ViewBinding implements Unbinder {
    private SnapShotActivity target;

    private View switchView;
    private View settingButtonView;


    @UiThread
    public SnapShotActivity_ViewBinding(SnapShotActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from the layout; the description text is
        // used in that error message.
        view = Utils.findRequiredView(source, R.id.switch_snapshot, "field 'snapshotSwitch' and method 'onClick'");
        target.snapshotSwitch = Utils.castView(view, R.id.switch_snapshot, "field 'snapshotSwitch'", CheckBox.class);
        switchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton p0,
                    boolean p1
            ) {
                target.onCheckedChanged(p0, p1);
            }
        });
        // The debouncing listener drops taps that follow too quickly after one already handled, so
        // onClick is not run twice for a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.contentOff = Utils.findRequiredViewAsType(source, R.id.layout_content_off, "field 'contentOff'", LinearLayout.class);
        target.contentOn = Utils.findRequiredViewAsType(source, R.id.layout_content_on, "field 'contentOn'", LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.snapshot_recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.mStatusView = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'mStatusView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_setting, "field 'mBtnSetting' and method 'onClick'");
        target.mBtnSetting = Utils.castView(view, R.id.btn_setting, "field 'mBtnSetting'", Button.class);
        settingButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mContetnDesc = Utils.findRequiredViewAsType(source, R.id.content_desc, "field 'mContetnDesc'", TextView.class);
        target.mHeaderSetting = Utils.findRequiredViewAsType(source, R.id.list_header_setting, "field 'mHeaderSetting'", TextView.class);
    }


    @CallSuper
    @Override
    public void unbind() {
        SnapShotActivity target = this.target;
        // A second unbind fails fast instead of silently nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.snapshotSwitch = null;
        target.contentOff = null;
        target.contentOn = null;
        target.recyclerView = null;
        target.mStatusView = null;
        target.mBtnSetting = null;
        target.mContetnDesc = null;
        target.mHeaderSetting = null;

        ((CompoundButton) switchView).setOnCheckedChangeListener(null);
        switchView.setOnClickListener(null);
        switchView = null;
        settingButtonView.setOnClickListener(null);
        settingButtonView = null;
    }


}
