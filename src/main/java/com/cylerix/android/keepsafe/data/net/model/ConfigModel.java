/*
 * Binds the /config reply to a ResponseModel whose data is a Config.
 */
package com.cylerix.android.keepsafe.data.net.model;

import com.pelrivik.android.base.net.model.ResponseModel;

public class ConfigModel extends ResponseModel<Config> {
}
