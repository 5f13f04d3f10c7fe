/*
 * Shows GameModel items in GameItemHolder rows, using a shared click listener and a delete-mode
 * flag held in the adapter's fields.
 */
package app.game.adapter

import android.view.ViewGroup
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.cylerix.android.keepclean.adapter.holder.GameItemHolder
import com.cylerix.android.keepsafe.data.model.GameModel

class GameAdapter : BaseRecyclerAdapter<GameModel, GameItemHolder>() {
    /**
     * Set this before rows are created: holders receive it only in onCreateItemView, so later
     * changes miss holders that already exist.
     */
    var itemClickListener: GameItemHolder.OnGameItemClickListener? = null
    var deleteMode = false


    override fun onCreateItemView(parent: ViewGroup?, viewType: Int): GameItemHolder {
        val holder = GameItemHolder(parent?.context, deleteMode)
        holder.setOnGameItemClickListener(itemClickListener)
        return holder
    }

    override fun onBindView(holder: GameItemHolder?, item: GameModel?, position: Int) {
        // deleteMode is applied again on every bind, so toggling it reaches a row the next time
        // that row is bound.
        holder?.setDel(deleteMode)
        holder?.bindData(item, position)
    }
}
