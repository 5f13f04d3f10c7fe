/*
 * Fulfils IRejectCallProvider with a rejectCall that does nothing, so such calls have no effect.
 */
package com.cylerix.android.keepsafe.provider;

import android.content.Context;

import com.android.skyunion.component.service.IRejectCallProvider;

public class RejectModuleProvider implements IRejectCallProvider {

    @Override
    public void rejectCall(Context context, int i) {
    }
}
