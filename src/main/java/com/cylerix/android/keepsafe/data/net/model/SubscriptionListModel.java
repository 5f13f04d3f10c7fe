/*
 * Binds the subscription items reply to a ResponseModel holding a SubscriptionModel list.
 */
package com.cylerix.android.keepsafe.data.net.model;

import com.pelrivik.android.base.net.model.ResponseModel;

import java.util.List;

public class SubscriptionListModel extends ResponseModel<List<SubscriptionModel>> {
}
