/*
 * Measures images and builds a fingerprint for comparing them. getImageFingerprint decodes a
 * subsampled copy and shrinks it to 8 x 8. It greys it with toGrayscale, thresholds each pixel
 * against averagePixel in binarize, and packs the 64 bits into 16 hex digits with binaryToHex.
 * hammingDistance compares two such strings.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import java.io.File

class BitmapUtil {
    companion object {

        /**
         * Reads four characters at a time and appends one hex digit for each group, so "10100011"
         * gives "a3". Returns null unless the input is non-empty and its length is a multiple of
         * 8.
         */
        private fun binaryToHex(binary: String?): String? {
            if (binary != null && binary != "" && binary.length % 8 == 0) {
                val sb = StringBuilder()
                var index = 0
                while (index < binary.length) {
                    var item: Int = 0
                    for (i in 0..3)
                        // Infix shl binds looser than the subtraction, so bit i is shifted by 3 -
                        // i, weighting the four bits 8, 4, 2 and 1.
                        item += Integer.parseInt(binary.substring(index + i, index + i + 1)) shl 4 - i - 1
                    sb.append(Integer.toHexString(item))
                    index += 4
                }

                return sb.toString()
            }
            return null
        }

        /**
         * 300 x 300 = 90000 counts as small; 400 x 300 = 120000 does not.
         */
        fun isSmallImage(file: File): Boolean {
            val resolution = getResolution(file.absolutePath)
            return resolution < 100000
        }

        /**
         * Decodes only the bounds, so no pixel memory is allocated. The product is taken as a Long
         * so that large sizes cannot overflow Int.
         */
        fun getResolution(imagePath: String): Long {
            val opt = BitmapFactory.Options()
            opt.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imagePath, opt)

            opt.inJustDecodeBounds = false

            val w = opt.outWidth
            val h = opt.outHeight

            val resolution = w.toLong() * h
            LogUtil.log("BitmapUtil", "resolution为:$resolution")
            return resolution
        }

        /**
         * 生成缩略图的指纹
         *
         *
         *    1. 生成大小为8 * 8 的缩略图
         *    2. 将缩略图转换为灰度
         *    3. 计算出灰度平均值
         *    4. 将每个像素的灰度值与平均值比较：大于等于则为1，小于为0
         */
        fun getImageFingerprint(imagePath: String): String {
            LogUtil.log("BitmapUtil", "path为$imagePath")
            val opt = BitmapFactory.Options()
            opt.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imagePath, opt)

            opt.inJustDecodeBounds = false

            val height = opt.outHeight

            val width = opt.outWidth

            // The larger quotient becomes the sample size when it is at least 1. For 1200 x 3000
            // the quotients are 12 and 30, so 30; for 3000 x 1200 the next check picks 30. Equal
            // quotients, as in 800 x 800, keep 4.
            val wFigure = width / 100
            val hFigure = height / 100
            var scale = if (wFigure < hFigure && hFigure >= 1) hFigure else 4

            if (hFigure < wFigure && wFigure >= 1) {
                scale = wFigure
            }

            if (scale <= 0) {
                scale = 1
            }

            LogUtil.log("BitmapUtil", "1")

            opt.inSampleSize = scale
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888
            // 生成缩略图
            var mb: Bitmap? = null

            try {
                val mbBitmap = BitmapFactory.decodeFile(imagePath, opt)
                LogUtil.log("BitmapUtil", "11")
                // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle mbBitmap, so it must not be
                // used after this call.
                mb = ThumbnailUtils.extractThumbnail(mbBitmap, 8, 8,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                LogUtil.log("BitmapUtil", "12")

            } catch (e: java.lang.OutOfMemoryError) {
                System.gc()
            }

            // The return inside run leaves getImageFingerprint itself. After an out-of-memory
            // error or a null thumbnail, the result is "".
            mb.run {
                if (mb == null)
                    return ""
            }
            LogUtil.log("BitmapUtil", "2,缩放倍数为" + scale)

            val mbWHGray = toGrayscale(mb!!)

            val pixelsArray = binarize(mbWHGray!!, averagePixel(mbWHGray))

            return binaryToHex(pixelsArray)!!
        }

        /**
         * Sums the packed ARGB ints rather than a separate grey channel, then returns their
         * integer mean. binarize compares pixels in that same packed form.
         */
        private fun averagePixel(bm: Bitmap): Int {
            var sum = 0
            val w = bm.width
            val h = bm.height

            val pixels = IntArray(w * h)    // 通过位图的大小创建像素点数组
            bm.getPixels(pixels, 0, w, 0, 0, w, h)

            pixels.forEach {
                sum += it
            }

            return sum / pixels.size
        }

        /**
         * 通过汉明距离计算图片相似度
         */
        fun hammingDistance(sourceHashCode: String, hashCode: String): Int {
            var difference = 0
            val source = sourceHashCode.toCharArray()
            val s2 = hashCode.toCharArray()

            for (i in source.indices) {
                if (source[i] != s2[i]) {
                    difference++
                }
            }

            return difference
        }

        /**
         * Each pixel becomes opaque grey 0.3 R + 0.59 G + 0.11 B, truncated, so 0xFF804020 gives
         * 79.68, which becomes 79. The result goes into an RGB_565 bitmap, so values read back can
         * differ slightly.
         */
        private fun toGrayscale(bmpOriginal: Bitmap): Bitmap? {
            val width = bmpOriginal.width
            val height = bmpOriginal.height

            val pixels = IntArray(width * height)
            var grey: Int
            val num = 2 shl 0
            var toHx: Long
            var toHx_pre: Long

            bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height)

            for (i in 0 until height) {
                for (j in 0 until width) {
                    val i2 = i * width + j
                    toHx = pixels[i2].toLong()
                    grey = ((toHx and 0x00FF0000 shr 16).toFloat() * 0.3 + (toHx and 0x0000FF00 shr 8).toFloat() * 0.59 + (toHx and 0x000000FF).toFloat() * 0.11).toInt()
                    toHx_pre = (255 shl 24).toLong() or (grey shl 16).toLong() or (grey shl 8).toLong() or grey.toLong()
                    pixels[i2] = toHx_pre.toInt()
                }
            }
            val bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            bmpGrayscale.setPixels(pixels, 0, width, 0, 0, width, height)
            return bmpGrayscale
        }

        /**
         * Scans rows from the top left, so the bit order matches the pixel order.
         */
        private fun binarize(bitmap: Bitmap, averagePixel: Int): String {
            val sb = StringBuilder()

            val w = bitmap.width
            val h = bitmap.height

            val pixels = IntArray(w * h)    // 通过位图的大小创建像素点数组

            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)

            for (i in 0 until h) {
                for (j in 0 until w) {
                    val i2 = i * w + j
                    if (pixels[i2] >= averagePixel) {
                        pixels[i2] = 1
                    } else {
                        pixels[i2] = 0
                    }
                    sb.append(pixels[i2])
                }
            }
            return sb.toString()
        }

        /**
         * RGB_565 uses 2 bytes per pixel. use closes the stream even if decoding throws.
         */
        fun decodeRawResource(context: Context, resId: Int): Bitmap? {
            val opt = BitmapFactory.Options()
            opt.inPreferredConfig = Bitmap.Config.RGB_565
            opt.inPurgeable = true
            opt.inInputShareable = true
            val `is` = context.resources.openRawResource(resId)
            return `is`.use { BitmapFactory.decodeStream(it, null, opt) }
        }
    }
}
