/*
 * Shows AppInfo items in GameListItemHolder rows and gives every bound row the one listener from
 * the constructor, so all selection events reach the same caller.
 */
package app.game.adapter

import android.view.ViewGroup
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.cylerix.android.keepclean.adapter.holder.GameListItemHolder
import com.pelrivik.android.base.model.AppInfo

class AppListAdapter(private val listener: AppItemListener) : BaseRecyclerAdapter<AppInfo, GameListItemHolder>() {


    override fun onCreateItemView(parent: ViewGroup?, viewType: Int): GameListItemHolder {
        // A null parent gives the holder a null context.
        return GameListItemHolder(parent?.context)
    }

    override fun onBindView(holder: GameListItemHolder?, item: AppInfo?, position: Int) {
        // Recycled holders are rebound here, so each bind passes the listener again along with the
        // new item and position.
        holder?.bindData(item, position, listener)
    }
}
