package com.cylerix.android.keepclean.adapter.holder

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsafe.data.model.GameModel
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder

/**
 * One tile of the game booster grid: the game's icon and name, or the "add" tile; in delete mode
 * each game shows a remove mark. Taps and long taps go to the listener.
 */
class GameItemHolder(context: Context?, private var isDel: Boolean) : BaseHolder<GameModel>(context) {

    private var listener: OnGameItemClickListener? = null

    override fun getLayoutId() = R.layout.view_game_item

    fun setOnGameItemClickListener(listener: OnGameItemClickListener?) {
        this.listener = listener
    }

    fun setDel(isDel: Boolean) {
        this.isDel = isDel
    }

    override fun bind(data: GameModel?) {
        bindData(data, 0)
    }

    fun bindData(data: GameModel?, position: Int) {
        val icon = findViewById<ImageView>(R.id.iv_game_icon)
        val isAddTile = data?.name == null
        val bytes = data?.icon
        if (bytes != null) {
            icon.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        } else {
            icon.setImageResource(R.drawable.ic_game_add)
        }
        findViewById<TextView>(R.id.tv_game_name).text = data?.name ?: ""
        findViewById<View>(R.id.iv_game_del).visibility = if (isDel && !isAddTile) View.VISIBLE else View.GONE
        setOnClickListener { data?.let { listener?.onItemClick(it) } }
        setOnLongClickListener {
            data?.let { listener?.onItemLongClick(it) }
            true
        }
    }

    interface OnGameItemClickListener {
        fun onItemClick(bean: GameModel)
        fun onItemLongClick(data: GameModel)
    }
}
