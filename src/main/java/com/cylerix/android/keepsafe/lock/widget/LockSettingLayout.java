/*
 * A vertical tab list built from TabItem data, where clicking a row reports its TabItem to a
 * TabSelectListener and moves a visible marker icon to that row. setUpData must run first: it
 * stores the listener, records tabCount and adds one TabView per item, each tagged with its
 * TabItem and using this layout as click listener. setCurrentTab selects a tab in code through the
 * same onClick path, so both routes notify the listener.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;

import java.util.ArrayList;

public class LockSettingLayout extends LinearLayout implements View.OnClickListener{

    private TabSelectListener listener;
    private int tabCount;
    private TabView selectedTab; // 当前被选中的tab


    public LockSettingLayout(Context context) {
        super(context);
        initView();
    }

    public LockSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LockSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onClick(View v) {
        // Clicking the already selected tab does nothing, so the listener is not notified twice
        // for it.
        if (selectedTab != v) {
            TabItem tab = (TabItem) (v.getTag());
            listener.onTabSelected(tab);
            TabView currentView = (TabView) v;
            if (currentView != null) {
                currentView.setIvVisibility(View.VISIBLE);
            }
            if (selectedTab != null) {
                selectedTab.setIvVisibility(View.GONE);
            }
            selectedTab = currentView;
        }
    }

    public void setCurrentTab(int index) {
        // Out-of-range indexes are ignored; an index maps to a tab only while the TabViews from
        // setUpData are this layout's only children.
        if (index < tabCount && index >= 0) {
            onClick(this.getChildAt(index));
        }
    }

    //设置数据
    public void setUpData(ArrayList<TabItem> tabs, TabSelectListener listener) {
        // Stored before the empty check, so an empty list throws with the new listener already
        // set.
        this.listener = listener;

        if (tabs == null || tabs.size() <= 0) {
            throw new IllegalArgumentException("tabs can't be empty");
        }

        tabCount = tabs.size();
        // 线性布局参数，第1个参数表示宽度，第2个参数表示高度
        LinearLayout.LayoutParams requestLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        for (int i = 0; i < tabs.size(); i++) {
            TabView tabView = new TabView(getContext());
            tabView.setTag(tabs.get(i));
            tabView.setUpData(tabs.get(i));
            tabView.setOnClickListener(this);
            addView(tabView, requestLayoutParams);
        }
    }


    //页签选择监听
    public interface TabSelectListener {
        /**
         * 当页签被选中时调用此回调函数
         *
         * @param type
         */
        void onTabSelected(TabItem type);
    }


    //一个页签的数据
    public static class TabItem {
        public int type;

        public TabItem(int type) {
            this.type = type;
        }
    }

    /**
     * Inner class, so each TabView needs an enclosing layout; setUpData creates them.
     */
    public class TabView extends RelativeLayout {
        private TextView textView;
        private ImageView iconView;


        public TabView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            LayoutInflater lf = LayoutInflater.from(getContext());
            lf.inflate(R.layout.widget_lock_setting_view, this, true);
            textView = findViewById(R.id.setting_lock_text);
            iconView = findViewById(R.id.setting_lock_img);
        }

        public void setIvVisibility(int vis) {
            if (iconView != null) {
                iconView.setVisibility(vis);
            }
        }

        public void setUpData(TabItem type) {
            // setText(int) treats type as a string resource id, so each TabItem type must be a
            // valid string resource.
            textView.setText(type.type);
            // Every tab starts without its marker; only onClick makes it visible.
            iconView.setVisibility(View.GONE);
        }
    }
}
