/*
 * Wraps LocalApp entries as section-list rows: a header row carrying a title string, or an item
 * row carrying one app.
 */
package com.cylerix.android.keepsafe.lock.adapter.section;

import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.chad.library.adapter.base.entity.SectionEntity;

public class AppLockSection extends SectionEntity<LocalApp> {
	public AppLockSection(boolean isHeader, String header) {
		super(isHeader, header);
	}
	public AppLockSection(LocalApp app) {
		super(app);
	}
}
