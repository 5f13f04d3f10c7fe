package com.pelrivik.android.base.utils.model;

/**
 * A size for display: value in unit (B, KB, MB, GB); bytes keeps the raw size.
 */
public class StorageSize {
    public long bytes;
    public double value;
    public String unit;
}
