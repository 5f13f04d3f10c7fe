/*
 * Orders safe-level items by isChecked, putting unchecked (false) before checked (true).
 */
package com.cylerix.android.keepsafe.ui.simple

import com.cylerix.android.keepsafe.data.SafeLevelData as SafeLevelEntity

class ItemComparator : Comparator<SafeLevelEntity> {
    override fun compare(o1: SafeLevelEntity, o2: SafeLevelEntity): Int {
        return compareValues(o1.isChecked, o2.isChecked)
    }
}
