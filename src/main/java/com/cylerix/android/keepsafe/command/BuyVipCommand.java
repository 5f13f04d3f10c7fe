/*
 * Has no fields, so two instances cannot be told apart except by identity.
 */
package com.cylerix.android.keepsafe.command;

/**
 * 非付费用户点击购买全PUSH此事件
 */
public class BuyVipCommand {

    public BuyVipCommand(String from) {
    }
}
