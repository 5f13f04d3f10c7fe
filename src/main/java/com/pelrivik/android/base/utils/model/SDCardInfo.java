package com.pelrivik.android.base.utils.model;

/**
 * Total and free bytes of a storage volume.
 */
public class SDCardInfo {
    public long totalSize;
    public long availableSize;
}
