package com.cloud.hisavana.sdk.common.request;

/** Stand-in for the HiSavana ad SDK's ad request; it carries nothing. */
public class AdRequest {
}
