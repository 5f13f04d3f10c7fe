package com.pelrivik.android.base;

/**
 * Told when the media selection mode of a page is switched on or off.
 */
public interface MediaSelectorListener
{
    void onMediaSelectorChanged(boolean selectorMedia);
}
