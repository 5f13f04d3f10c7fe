package app.ads.interstitial

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Files the safe box keeps in its hidden folder on shared storage (the layout of the safe-box
 * MediaLoader), and their copy into the app's own external files folder.
 */
class SafeFileHelper {

    companion object {
        private const val SAFE_DIR = ".se2ur1tyh1de"

        private fun safeRoot(): File = File(Environment.getExternalStorageDirectory(), SAFE_DIR)

        /**
         * Copies one safe-box file to the same relative path under the app's external files folder
         * ("safe"); the original stays. Nothing happens when the copy already exists.
         */
        @JvmStatic
        fun transferFile(path: String, mimeType: String, context: Context) {
            try {
                val source = File(path)
                val relative = source.absolutePath.removePrefix(safeRoot().absolutePath).trimStart('/')
                val target = File(context.getExternalFilesDir("safe") ?: return, relative)
                if (!source.isFile || target.exists()) {
                    return
                }
                target.parentFile?.mkdirs()
                source.copyTo(target)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getImagePaths(): List<String>? = list { it in setOf("jpg", "png", "gif", "jpeg", "bmp") }

    fun getVideoPaths(): List<String>? = list { it in setOf("mpeg", "mp4", "mov", "3gp", "3g2", "mkv", "webm", "ts", "avi") }

    fun getFilePaths(): List<String>? = list { it !in setOf("jpg", "png", "gif", "jpeg", "bmp", "mpeg", "mp4", "mov", "3gp", "3g2", "mkv", "webm", "ts", "avi") }

    /** Null when the safe folder does not exist. */
    private fun list(accept: (String) -> Boolean): List<String>? {
        val root = safeRoot()
        if (!root.isDirectory) {
            return null
        }
        return root.walkTopDown().filter { it.isFile && accept(it.extension.lowercase()) }.map { it.path }.toList()
    }
}
