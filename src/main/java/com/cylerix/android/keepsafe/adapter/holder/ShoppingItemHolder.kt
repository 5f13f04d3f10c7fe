package com.cylerix.android.keepsafe.adapter.holder

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsafe.data.model.ShoppingModel
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder

/**
 * One tile of the shopping booster grid: the app's icon and name, or the "add" tile; in delete
 * mode each app shows a remove mark. A tap goes to onItemClick, a long tap to onItemChecked.
 */
class ShoppingItemHolder(context: Context?, private var isDel: Boolean) : BaseHolder<ShoppingModel>(context) {

    private var listener: ItemClickListener? = null

    override fun getLayoutId() = R.layout.view_game_item

    fun setOnGameItemClickListener(listener: ItemClickListener?) {
        this.listener = listener
    }

    fun setDel(isDel: Boolean) {
        this.isDel = isDel
    }

    override fun bind(data: ShoppingModel?) {
        setData(data, 0)
    }

    fun setData(data: ShoppingModel?, position: Int) {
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
            data?.let { listener?.onItemChecked(it) }
            true
        }
    }

    interface ItemClickListener {
        fun onItemClick(item: ShoppingModel)
        fun onItemChecked(data: ShoppingModel)
    }

    interface OnGameItemClickListener : ItemClickListener
}
