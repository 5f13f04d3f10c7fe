package sdk.ads.core.platform.render;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import sdk.ads.core.platform.adapter.AdInstance;

/**
 * Draws a loaded native ad into the caller's container using the caller's layout.
 */
public final class NativeAdRenderer {

    private NativeAdRenderer() {
    }

    /** Returns false when there is no adapter or container to draw into. */
    public static boolean render(AdInstance<?> adapter, ViewGroup container, int layoutId) {
        if (adapter == null || container == null) {
            return false;
        }
        container.removeAllViews();
        LayoutInflater.from(container.getContext()).inflate(layoutId, container, true);
        adapter.render(container);
        return true;
    }
}
