package lib.app.main.module.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Decodes the scanning carousel's pictures; null when the resource can't be decoded. */
object ScanBitmapHelper {
    fun loadBitmap(context: Context, resId: Int): Bitmap? = try {
        BitmapFactory.decodeResource(context.resources, resId)
    } catch (e: Throwable) {
        null
    }
}
