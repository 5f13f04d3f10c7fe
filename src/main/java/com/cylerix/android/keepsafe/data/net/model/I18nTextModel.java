/*
 * Binds the i18nText reply to a ResponseModel whose data is I18nText.
 */
package com.cylerix.android.keepsafe.data.net.model;

import com.pelrivik.android.base.net.model.ResponseModel;

public class I18nTextModel extends ResponseModel<I18nText> {
}
