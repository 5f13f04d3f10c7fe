package com.cylerix.android.keepsafe.adapter.holder

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder

/**
 * One tile of a booster grid (games, shopping apps): the app's icon and name, or the "add" tile
 * (no name: it shows addLabel); in delete mode each app shows a remove mark.
 */
abstract class AppTileHolder<T>(context: Context?, private var isDel: Boolean) : BaseHolder<T>(context) {

    override fun getLayoutId() = R.layout.view_game_item

    fun setDel(isDel: Boolean) {
        this.isDel = isDel
    }

    override fun bind(data: T?) {
        showTile(data)
    }

    /** Shows [data] (null: the "add" tile); a tap goes to [onTap], a long tap to [onLongTap]. */
    protected fun showTile(data: T?, name: String?, icon: ByteArray?, onTap: (T) -> Unit, onLongTap: (T) -> Unit) {
        val iconView = findViewById<ImageView>(R.id.iv_game_icon)
        if (icon != null) {
            iconView.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.size))
        } else {
            iconView.setImageResource(R.drawable.ic_game_add)
        }
        findViewById<TextView>(R.id.tv_game_name).text = name ?: context.getString(addLabel)
        findViewById<View>(R.id.iv_game_del).visibility = if (isDel && name != null) View.VISIBLE else View.GONE
        setOnClickListener { data?.let(onTap) }
        setOnLongClickListener {
            data?.let(onLongTap)
            true
        }
    }

    protected abstract fun showTile(data: T?)

    /** The "add" tile's word. */
    protected abstract val addLabel: Int
}
