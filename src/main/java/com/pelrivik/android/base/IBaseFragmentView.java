package com.pelrivik.android.base;

/**
 * MVP view contract for views hosted by a fragment or dialog fragment; T names the presenter.
 */
public interface IBaseFragmentView<T> extends IBaseView<T> {
}
