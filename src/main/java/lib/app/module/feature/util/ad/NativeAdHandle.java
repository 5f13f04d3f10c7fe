package lib.app.module.feature.util.ad;

/**
 * A loaded native ad that a page holds until it leaves; destroy frees it.
 */
public interface NativeAdHandle {
    void destroy();
}
