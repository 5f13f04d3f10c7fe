// Stand-in for the TakePhoto library (not served): asked before each pick.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

/* Stand-in for the TakePhoto library (not served by the registry); only the members the app calls. */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
