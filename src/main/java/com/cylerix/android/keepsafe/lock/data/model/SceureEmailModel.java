/*
 * Carries email, business and verifycode strings; the only constructor sets email alone.
 */
package com.cylerix.android.keepsafe.lock.data.model;

import com.pelrivik.android.base.net.model.BaseModel;

public class SceureEmailModel extends BaseModel {
    public String email;
    public String business;
    public String verifycode;

    /**
     * business and verifycode stay null until assigned.
     */
    public SceureEmailModel(String email) {
        this.email = email;
    }
}
