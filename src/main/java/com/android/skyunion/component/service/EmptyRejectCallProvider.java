/*
 * Placeholder that ignores every reject-call request, whatever the type.
 */
package com.android.skyunion.component.service;

import android.content.Context;

public class EmptyRejectCallProvider implements IRejectCallProvider {

    @Override
    public void rejectCall(Context context, int type) {

    }
}
