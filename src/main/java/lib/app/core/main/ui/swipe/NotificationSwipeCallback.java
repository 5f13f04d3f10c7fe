/*
 * Blocks drag and swipe on rows that aren't data items and on section headers. Every other row
 * gets the library's default movement flags.
 */
package lib.app.core.main.ui.swipe;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * Swipe callback of the stored-notification list: notification rows swipe away, section headers
 * (and the adapter's own header/empty rows) stay.
 */
public class NotificationSwipeCallback extends ItemDragAndSwipeCallback {

    public NotificationSwipeCallback(BaseItemDraggableAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int pos = mAdapter.getViewHolderPosition(viewHolder);
        // A position outside the data list means the row is not a data item, such as the adapter's
        // own header or empty view. Returning 0 forbids any movement.
        if (pos < 0 || pos >= mAdapter.getData().size()) {
            return 0;
        }
        Object item = mAdapter.getItem(pos);
        // Only header sections are pinned; a SectionEntity whose isHeader is false moves like any
        // other row.
        if (item instanceof SectionEntity && ((SectionEntity) item).isHeader) {
            return 0;
        }
        return super.getMovementFlags(recyclerView, viewHolder);
    }
}
