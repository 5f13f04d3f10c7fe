/*
 * Binds AppInfo entries into GameListItemHolder rows, giving each holder the adapter's listener so
 * clicks reach a handler kept outside the holders.
 */
package com.cylerix.android.keepclean.adapter

import android.view.ViewGroup
import com.cylerix.android.keepclean.adapter.holder.GameListItemHolder
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.pelrivik.android.base.model.AppInfo
import app.game.adapter.AppItemListener

class GameListAdapter(
    /*
     * 独立于viewHolder之外的监听
     */
    var listener: AppItemListener
) : BaseRecyclerAdapter<AppInfo, GameListItemHolder>() {

    /**
     * Null holders are skipped; a null info is still passed on to bindData with the position and
     * listener.
     */
    override fun onBindView(holder: GameListItemHolder?, info: AppInfo?, position: Int) {
        holder?.bindData(info, position, listener)
    }

    /**
     * Each row view is built from the parent's context, which is null when the parent group is
     * null.
     */
    override fun onCreateItemView(group: ViewGroup?, viewType: Int): GameListItemHolder {
        return GameListItemHolder(group?.context)
    }
}
