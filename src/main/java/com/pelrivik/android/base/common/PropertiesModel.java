package com.pelrivik.android.base.common;

import java.io.Serializable;

/**
 * The user's feature and permission state ("Y"/"N", counts as text), stored serialized under
 * "properties_config_key" and reported as user properties.
 */
public class PropertiesModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String DATA_APP_LOCKNUM;
    public String DATA_FILE_LOCKNUM;
    public String DATA_IMG_LOCKNUM;
    public String DATA_VIDEO_LOCKNUM;
    public String FUNC_FINGERPRINT_LOCK;
    public String FUNC_INTRUDER_EMAIL_NOTIFICATION;
    public String FUNC_INTRUDER_THRESHOLD_NUM;
    public String FUNC_LEAVE_LOCK;
    public String FUNC_PASSWORD_LOCK;
    public String FUNC_PATTERN_LOCK;
    public String FUNC_RECORD_INTRUDER;
    public String FUNC_SCREEN_LOCK;
    public String PERMISSION_CAMERA;
    public String PERMISSION_STORAGE_READ;
}
