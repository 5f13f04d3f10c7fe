package com.pelrivik.android.base;

/**
 * Implemented by the activity that hosts RxBaseFragments: the fragment on screen registers itself
 * in onResume and is cleared in onDetach, so the host can offer it the back press first.
 */
public interface BackHandledInterface
{
    void setSelectedFragment(RxBaseFragment selectedFragment);

    void clear();
}
