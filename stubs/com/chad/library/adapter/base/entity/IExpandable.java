package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper (not served by Maven Central): an item with child
 * items of type T, at a nesting level.
 */
public interface IExpandable<T> {
    int getLevel();
}
