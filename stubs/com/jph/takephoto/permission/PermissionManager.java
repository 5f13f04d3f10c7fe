// Stand-in for the TakePhoto library (not served): a pick needs storage read, else waits.
package com.jph.takephoto.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import com.jph.takephoto.model.TContextWrap;
import java.lang.reflect.Method;

/* Stand-in for the TakePhoto library (not served by the registry); only the members the app calls. */
public class PermissionManager {
    public enum TPermissionType { GRANTED, DENIED, WAIT, NOT_NEED }

    /** Picking from the gallery needs storage read; without it the call waits for a grant. */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        boolean granted = ContextCompat.checkSelfPermission(contextWrap.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return granted ? TPermissionType.GRANTED : TPermissionType.WAIT;
    }
}
