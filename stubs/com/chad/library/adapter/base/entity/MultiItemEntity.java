package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper (not served by Maven Central): a list item that
 * tells a multi-type adapter its view type.
 */
public interface MultiItemEntity {
    int getItemType();
}
