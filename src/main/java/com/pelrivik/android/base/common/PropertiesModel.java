/*
 * A plain serializable holder of user-property fields, all public Strings with no logic, so
 * callers fill and read each field directly and any unset field stays null.
 */
package com.pelrivik.android.base.common;

import java.io.Serializable;

/**
 * User properties reported to the backend: lock counts as numbers in text, switches as "Y"/"N".
 */
public class PropertiesModel implements Serializable {
    public String DATA_APP_LOCKNUM;
    public String DATA_IMG_LOCKNUM;
    public String DATA_VIDEO_LOCKNUM;
    public String DATA_FILE_LOCKNUM;
    public String FUNC_SCREEN_LOCK;
    public String FUNC_LEAVE_LOCK;
    public String FUNC_FINGERPRINT_LOCK;
    public String FUNC_PASSWORD_LOCK;
    public String FUNC_PATTERN_LOCK;
    public String FUNC_RECORD_INTRUDER;
    public String FUNC_INTRUDER_THRESHOLD_NUM;
    public String FUNC_INTRUDER_EMAIL_NOTIFICATION;
    public String PERMISSION_STORAGE_READ;
    public String PERMISSION_CAMERA;
    /**
     * The two timeout lengths are separate fields, each set on its own.
     */
    public String FUNC_TIMEOUT_30S_LOCK;
    public String FUNC_TIMEOUT_60S_LOCK;
}
