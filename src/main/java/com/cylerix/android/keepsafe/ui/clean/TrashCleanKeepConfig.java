package com.cylerix.android.keepsafe.ui.clean;

/**
 * 垃圾清理相关配置
 */

public class TrashCleanKeepConfig {

    /**
     * 勾中-代表保留
     */
    public boolean keep = false;
}
