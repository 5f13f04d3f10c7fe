/*
 * Stores groups of similar screenshot paths as JSON under similar_data and reads them back pruned.
 * saveData wraps the map in SimilarDataSp before serializing. loadData drops paths whose files no
 * longer exist and discards groups holding exactly one path.
 */
package com.cylerix.android.keepsafe.data

import com.cylerix.android.keepsafe.util.JsonUtil
import com.pelrivik.android.base.utils.SPHelper
import java.io.File

object SimilarData {
    fun saveData(value: HashMap<String, ArrayList<String>>) {
        val sp = SimilarDataSp()
        sp.groups = value
        SPHelper.getInstance().putStringMmkv("similar_data", JsonUtil.toJson(sp))
    }

    fun loadData(): HashMap<String, ArrayList<String>> {
        val data = SPHelper.getInstance()
                .getString("similar_data", "")
        val sp = JsonUtil.parseObject(SimilarDataSp::class.java, data)

        sp?.run {
            val invalidMap = HashMap<String, String>()
            val tempGroups = HashMap<String, ArrayList<String>>()
            // The loops run over this separate map, so the last pass can remove keys from
            // sp.groups without changing the map being iterated.
            tempGroups.putAll(sp.groups)
            // 找出不存在的路径
            tempGroups.entries.forEach { group ->
                group.value.forEach { path ->
                    if (!File(path).exists()) {
                        invalidMap[path] = group.key
                    }
                }
            }
            // 删除不存在的路径
            invalidMap.forEach { entry ->
                sp.groups[entry.value]?.remove(entry.key)
                tempGroups[entry.value]?.remove(entry.key)
            }
            // 删除只有一个截屏的分组
            tempGroups.forEach { entry ->
                if (entry.value.size == 1) {
                    sp.groups.remove(entry.key)
                }
            }
        }

        // A missing or unparsable entry gives an empty map, and the pruned groups are not written
        // back.
        return sp?.groups ?: HashMap()
    }
}
