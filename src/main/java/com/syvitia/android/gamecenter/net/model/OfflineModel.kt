/*
 * Serializable holder for one URL string.
 */
package com.syvitia.android.gamecenter.net.model

import java.io.Serializable

class OfflineModel:Serializable {
    /**
     * Defaults to empty, never null.
     */
    var url = ""
}
