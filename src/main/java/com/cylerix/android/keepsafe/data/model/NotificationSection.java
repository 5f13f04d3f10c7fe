package com.cylerix.android.keepsafe.data.model;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of the stored-notification list: a header, or one notification in t.
 */
public class NotificationSection extends SectionEntity<NotificationInfo> {

    public NotificationSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public NotificationSection(NotificationInfo info) {
        super(info);
    }
}
