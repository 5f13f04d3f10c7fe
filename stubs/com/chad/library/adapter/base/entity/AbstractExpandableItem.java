package com.chad.library.adapter.base.entity;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper (not served by Maven Central): base of expandable
 * items; subclasses give the level.
 */
public abstract class AbstractExpandableItem<T> implements IExpandable<T> {
}
