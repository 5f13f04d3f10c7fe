/*
 * Shows a vertical list of apps that are not yet checked and lets the user check them one tap at a
 * time. setUpData stores the list and listener and rebuilds one ClassifyItemView for each
 * unchecked entry, with that entry as the row's tag. onClick hands the item back to the listener
 * when a permission or setting is missing. Otherwise it flips the item's checked flag, reports a
 * screen offset and removes the row. setLock and setLockAll mark rows as checked from outside
 * without removing them.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylerix.android.keepsafe.lock.util.BitmapUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.utils.ActivityUtils;
import com.pelrivik.android.base.utils.CollectionUtils;
import app.device.DisplayInfo;
import app.storage.ImageLoader;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.RomUtils;
import app.storage.KeyValueStore;

import java.util.ArrayList;

public class AppItemLayout extends LinearLayout implements View.OnClickListener {
	/**
	 * Plain data for one row. Rows hold the very objects from the caller's list, so changes to
	 * checked made here are seen through that list.
	 */
	public static class AppItemInfo {
		public byte[] iconBytes;
		public String packageName;
		public String appKey;
		public boolean checked;
	}

	private ItemClickListener listener;
	// app list data
	private ArrayList<AppItemInfo> items;
	// item count
	private int itemCount;

	/**
	 * Set only by setUpData, so it counts the rows built then and does not go down as tapped rows
	 * are removed.
	 */
	public int getItemCount() {
		return itemCount;
	}

	public AppItemLayout(Context context) {
		super(context);
		init();
	}

	public AppItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}

		// Both casts rely on setUpData being the only code that adds children, since every child
		// it adds is a ClassifyItemView tagged with its AppItemInfo.
		AppItemInfo appItemInfo = (AppItemInfo) v.getTag();
		ClassifyItemView itemView = (ClassifyItemView)v;
		int[] location = new int[2] ;
		// location[1] is the row's top edge in screen pixels and becomes the offset reported
		// below.
		itemView.getLocationOnScreen(location);
		// The checks run in order: the general permission first, then the ROM pop-up or
		// background-start setting. That setting counts as granted only once the key-value flag is
		// true, and it defaults to false.
		if (!ActivityUtils.isPermissionGranted(getContext()) && ActivityUtils.isPermissionRequired(getContext())) {
			listener.onItemClickWithView(appItemInfo, itemView, location[1]);
			return;
		}else if (RomUtils.needsPopUpPermission() || RomUtils.needsBackgroundStartPermission()){
			if (!KeyValueStore.getInstance().getBoolean("allows_background_pop_up_interface", false)) {
				listener.onItemClickWithView(appItemInfo, itemView, location[1]);
				return;
			}
		}

		// The recent apps entry cannot be locked without the overlay permission
		if (appItemInfo.packageName.equals("pkgname_recent_app")){
			// Without overlay permission, a tap on the recent-apps entry goes to onItemClick and
			// the row is left unchanged.
			if (!PermissionsHelper.hasPermission(BaseApp.getInstance().getContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)){
				listener.onItemClick(appItemInfo);
				return;
			}
		}

		// Rows exist only for unchecked items, so here the flag normally goes from false to true.
		appItemInfo.checked = !appItemInfo.checked;
		itemView.setCheckChanged(appItemInfo);

		// The offset is the row top minus 50 dp converted to pixels. For example, a row at 800 px,
		// where dp2px(50) gives 150, reports 650.
		listener.onItemClickWithOffset(appItemInfo, location[1] - DisplayInfo.dp2px(50f));
		// The row is removed but the item stays in items with checked set, so it gets no row if
		// setUpData runs again on the same list.
		removeView(itemView);
	}

	/**
	 * Marks every row whose item has an equal appKey, so duplicate keys are all checked; the rows
	 * stay in place and the listener is not called.
	 */
	public void setLock(AppItemInfo appInfo){
		if (appInfo == null){
			return;
		}
		if (CollectionUtils.isEmpty(items)) {
			return;
		}
		for (int index = 0; index < getChildCount(); index++) {
			ClassifyItemView itemView = (ClassifyItemView) getChildAt(index);
			AppItemInfo item = (AppItemInfo) itemView.getTag();
			if (item.appKey.equals(appInfo.appKey) && itemView != null) {
				itemView.setCheckItem(item);
			}
		}
	}

	/**
	 * Unlike onClick, this checks every row in place and never notifies the listener.
	 */
	public void setLockAll() {
		if (CollectionUtils.isEmpty(items)) {
			return;
		}
		for (int index = 0; index < getChildCount(); index ++) {
			ClassifyItemView itemView = (ClassifyItemView)getChildAt(index);
			if (itemView != null) {
				itemView.setCheckItem((AppItemInfo) itemView.getTag());
			}
		}
	}

	public void setUpData(ArrayList<AppItemInfo> noLockedAppInfos, ItemClickListener listener) {
		this.items = noLockedAppInfos;
		this.listener = listener;
		// Old rows are removed before the empty check, so a null or empty list leaves the layout
		// blank with itemCount 0.
		removeAllViews();
		if (items == null || items.size() <= 0) {
			itemCount = 0;
			return;
		}

		for (int i = 0; i < items.size(); i ++) {
			AppItemInfo appItemInfo = items .get(i);
			if (appItemInfo.checked) {
				continue;
			}
			ClassifyItemView itemView = new ClassifyItemView(getContext());
			itemView.setTag(appItemInfo);
			itemView.setUpData(appItemInfo);
			itemView.setOnClickListener(this);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each row spans the full width and takes
			// its own height.
			addView(itemView, new LayoutParams(-1, -2));
		}
		itemCount = getChildCount();
	}

	public interface ItemClickListener {

		void onItemClick(AppItemInfo itemInfo);

		void onItemClickWithOffset(AppItemInfo itemInfo, int offset);

		void onItemClickWithView(AppItemInfo itemInfo, ClassifyItemView itemView, int offset);

	}

	/**
	 * One row inflated from widget_classify_item_view; its four child views are looked up once, in
	 * init.
	 */
	public static class ClassifyItemView extends RelativeLayout {
		public TextView nameView;
		private ImageView iconView;
		private TextView descView;
		private CheckBox checkBox;

		public ClassifyItemView(Context context) {
			super(context);
			init();
		}

		private void init() {
			inflate(getContext(), R.layout.widget_classify_item_view, this);
			checkBox = (CheckBox) findViewById(R.id.item_check_lock);
			iconView = (ImageView) findViewById(R.id.item_app_icon);
			nameView = (TextView) findViewById(R.id.item_app_name);
			descView = (TextView) findViewById(R.id.item_desc);
			setBackgroundResource(R.drawable.ripple_item_click);
		}

		public void setCheckChanged(AppItemInfo appItemInfo){
			if (appItemInfo == null){
				return;
			}
			if (checkBox != null){
				checkBox.setChecked(appItemInfo.checked);
			}
		}

		/**
		 * Unlike setCheckChanged, this forces checked to true on both the data and the box, and
		 * only when the box was found.
		 */
		public void setCheckItem(AppItemInfo appItemInfo) {
			if (appItemInfo == null) {
				return;
			}
			if (checkBox != null) {
				appItemInfo.checked = true;
				checkBox.setChecked(true);
			}
		}

		public void setUpData(AppItemInfo appItemInfo) {
			if (appItemInfo == null) {
				return;
			}
			checkBox.setChecked(appItemInfo.checked);
			// appKey is shown as the name. For the recent-apps entry without icon bytes, a string
			// resource replaces it.
			nameView.setText(appItemInfo.appKey);
			descView.setTextColor(ContextCompat.getColor(getContext(), R.color.t2));
			descView.setVisibility(View.GONE);

			if (appItemInfo.iconBytes != null) {
				// The icon bytes are decoded and scaled to a square of Constants.APP_ICON_SIZE on
				// each side before loading.
				ImageLoader.load(getContext(), BitmapUtil.decodeAndScale(appItemInfo.iconBytes, Constants.APP_ICON_SIZE, Constants.APP_ICON_SIZE), iconView);
			}else if (appItemInfo.packageName.equals("pkgname_recent_app")){
				iconView.setImageResource(R.drawable.ic_multitask);
				nameView.setText(R.string.name_recent_app);
			}
		}

	}
}
