/*
 * Holds string-keyed groups of paths; the groups setter also adds every path to a private set.
 */
package com.cylerix.android.keepsafe.data

/**
 * 相似截屏图片主题
 */

class SimilarDataSp {
	var groups: HashMap<String, ArrayList<String>> = HashMap()
		set(value) {
			field = value
			value.forEach { groupValue ->
				groupValue.value.forEach { path ->
					paths.add(path)
				}
			}
		}

	private val paths = HashSet<String>()
}
