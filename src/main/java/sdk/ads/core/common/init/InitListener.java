package sdk.ads.core.common.init;

import androidx.annotation.NonNull;

/**
 * Result of an ad platform's initialisation.
 */
public interface InitListener {

    void onInitSuccess(int platformId);

    void onInitFailure(int platformId, @NonNull InitError error);
}
