/*
 * Specialises AppTileHolder for GameModel by passing the name, icon and two tap handlers to the
 * base tile. The handlers read listener when a tap happens, not at bind time. So a listener set
 * after binding still receives the taps, and a null listener simply ignores them.
 */
package com.cylerix.android.keepclean.adapter.holder

import android.content.Context
import com.cylerix.android.keepsafe.adapter.holder.AppTileHolder
import com.cylerix.android.keepsafe.data.model.GameModel
import com.cylerix.android.keepsecure.R

/**
 * One tile of the game booster grid. Taps and long taps go to the listener.
 */
class GameItemHolder(context: Context?, isDel: Boolean) : AppTileHolder<GameModel>(context, isDel) {

    private var listener: OnGameItemClickListener? = null

    override val addLabel = R.string.GameAcceleration_AddGame

    fun setOnGameItemClickListener(listener: OnGameItemClickListener?) {
        this.listener = listener
    }

    fun bindData(data: GameModel?, position: Int) {
        showTile(data)
    }

    override fun showTile(data: GameModel?) {
        showTile(data, data?.name, data?.icon, { listener?.onItemClick(it) }, { listener?.onItemLongClick(it) })
    }

    interface OnGameItemClickListener {
        fun onItemClick(bean: GameModel)
        fun onItemLongClick(data: GameModel)
    }
}
