/*
 * Wraps the ad switch reply as a ResponseModel whose data is an AdSwtich holding one open flag.
 */
package com.cylerix.android.keepsafe.data.net.model;

import com.pelrivik.android.base.net.model.ResponseModel;

import java.io.Serializable;

/**
 * Ad switch answer.
 */
public class AdSwtichModel extends ResponseModel<AdSwtichModel.AdSwtich> {
    public static class AdSwtich implements Serializable {
        public boolean open;
    }
}
