/*
 * Holds three public strings, email, business and verifycode, with no logic.
 */
package com.cylerix.android.keepsafe.lock.data.model;

import com.pelrivik.android.base.net.model.BaseModel;

public class ModifyEmailModel extends BaseModel {
    public String email;
    public String business;
    public String verifycode;
}
