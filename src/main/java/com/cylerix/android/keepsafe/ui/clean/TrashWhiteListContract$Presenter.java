package com.cylerix.android.keepsafe.ui.clean;

/**
 * Presenter contract for the whitelist screen, declaring no methods.
 */
public interface TrashWhiteListContract$Presenter {
}
