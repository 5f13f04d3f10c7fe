/*
 * Binds the order create and verify replies to a ResponseModel whose data carries the numeric
 * order_id.
 */
package com.cylerix.android.keepsafe.data.net.model;

import com.pelrivik.android.base.net.model.ResponseModel;

import java.io.Serializable;

public class CreateOrderModel extends ResponseModel<CreateOrderModel.Order> {
    public static class Order implements Serializable {
        public long order_id;
    }
}
