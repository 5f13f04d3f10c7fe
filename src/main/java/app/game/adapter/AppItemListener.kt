/*
 * Callbacks for selecting and deselecting an app at a position; the item may be null.
 */
package app.game.adapter

import com.pelrivik.android.base.model.AppInfo

interface AppItemListener {

    fun onItemSelected(position: Int, item: AppInfo?)

    fun onItemDeselected(position: Int, item: AppInfo?)
}
