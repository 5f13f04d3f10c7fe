package app.pager.adapter

import com.cylerix.android.keepsafe.adapter.GameTitleAdapter

/**
 * Row width of the game title popup list: the width GameTitlePop measures after layout, kept in
 * GameTitleAdapter.item_width; 0 until the popup has been laid out.
 */
object ScreenInfo {
    var width: Int
        get() = GameTitleAdapter.item_width
        set(value) {
            GameTitleAdapter.item_width = value
        }
}
