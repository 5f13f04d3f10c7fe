package com.cylerix.android.keepsafe.data.model;

/**
 * Push token registration; platform 1 is Android.
 */
public class SetTokenModel {
    public int platform;
    public String token;
}
