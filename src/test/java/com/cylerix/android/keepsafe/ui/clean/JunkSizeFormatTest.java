/*
 * Checks the size strings the junk screens print for fixed byte counts. It also checks that the
 * structured size from StorageUtil keeps the raw byte count next to its scaled value and unit.
 */
package com.cylerix.android.keepsafe.ui.clean;

import static org.junit.Assert.assertEquals;

import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

import org.junit.Test;

/** How the junk screens print sizes: binary units, GB/MB with two decimals, KB one, bytes none. */
public class JunkSizeFormatTest {
    @Test
    public void sizesUseTheLargestBinaryUnitWithItsOwnDecimals() {
        assertEquals("512B", CleanUnitUtil.formatStorageBytes(512));
        // 1536 bytes divided by 1024 is 1.5, so the value goes into KB with one decimal.
        assertEquals("1.5KB", CleanUnitUtil.formatStorageBytes(1536));
        // 6 × 1024 × 1024 bytes is exactly 6 MB, so both decimals print as zeros.
        assertEquals("6.00MB", CleanUnitUtil.formatStorageBytes(6L * 1024 * 1024));
        assertEquals("3.00GB", CleanUnitUtil.formatStorageBytes(3L * 1024 * 1024 * 1024));
    }

    @Test
    public void storageSizeKeepsTheRawBytesBesideTheScaledValue() {
        StorageSize size = StorageUtil.toStorageSize(1536);
        assertEquals(1536, size.bytes);
        assertEquals("KB", size.unit);
        assertEquals(1.5, size.value, 0.0001);
    }
}
